/*
 * Web service endpoint that exports a cost map by opening a CostMapManager on the service's
 * connection and module id and returning its exportMap result for the given code.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.base.phone.common.service.PhoneService;
import ru.seltevo.bgbilling.kernel.base.phone.server.bean.CostMapManager;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.base.phone.common.service.PhoneService" )
public class PhoneServiceImpl
    extends AbstractService
    implements PhoneService
{
    @Override
    public String exportCostMap( int costMapId, String code )
        throws BGException, BGMessageException
    {
        // Try-with-resources closes the manager whether the export returns or throws.
        try( CostMapManager costMapManager = new CostMapManager( getConnection(), moduleId ) )
        {
            return costMapManager.exportMap( costMapId, code );
        }
    }
}
