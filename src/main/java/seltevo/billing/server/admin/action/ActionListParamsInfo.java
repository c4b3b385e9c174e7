/*
 * Lists the contract parameters of type 7 from ContractParameterPrefDao as items of a "params"
 * element, each with its id and title. The params element is created first, so it is present even
 * when the list is empty.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.param.server.bean.ContractParameterPrefDao;
import ru.seltevo.common.model.IdTitle;

public class ActionListParamsInfo
    extends ActionBase
{

    @Override
    public void doAction()
        throws BGException
    {

        Element params = createElement( rootNode, "params" );


        ContractParameterPrefDao contractParameterPrefDao = new ContractParameterPrefDao( con );

        // Получение списка параметров договора с типом 7
        for( IdTitle idTitle : contractParameterPrefDao.getContractParameterPrefIdTitleList( 7 ) ){
            addListItem( params, idTitle.getId(), idTitle.getTitle() );
        }
    }
}
