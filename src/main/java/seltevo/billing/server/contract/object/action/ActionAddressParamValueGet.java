/*
 * Action on the shared object-action base whose doAction body is empty, so it reads no parameters
 * and adds nothing to the response.
 */
package seltevo.billing.server.contract.object.action;

import seltevo.billing.server.contract.object.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

public class ActionAddressParamValueGet
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {

    }
}
