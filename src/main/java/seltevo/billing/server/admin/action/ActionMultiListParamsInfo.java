package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.kernel.contract.param.server.bean.ContractParameterPrefDao;
import ru.seltevo.common.model.IdTitle;

/**
 * The contract parameters of the multi-list type, as items of both "params" (the search filter
 * reads it) and "multiParams" (the list values directory reads it).
 */
public class ActionMultiListParamsInfo
    extends ActionBase
{
    @Override
    public void doAction()
        throws BGException
    {
        // Both elements are created even when no parameter exists, so readers get empty lists
        // rather than none.
        Element params = createElement( rootNode, "params" );
        Element multiParams = createElement( rootNode, "multiParams" );

        try( ContractParameterPrefDao contractParameterPrefDao = new ContractParameterPrefDao( con ) )
        {
            // Each parameter goes to both lists in the order the DAO returns them. The DAO is
            // closed when the loop ends.
            for( IdTitle idTitle : contractParameterPrefDao.getContractParameterPrefIdTitleList( ContractParameterPrefType.TYPE_MULTILIST.getId() ) )
            {
                addListItem( params, idTitle.getId(), idTitle.getTitle() );
                addListItem( multiParams, idTitle.getId(), idTitle.getTitle() );
            }
        }
    }
}
