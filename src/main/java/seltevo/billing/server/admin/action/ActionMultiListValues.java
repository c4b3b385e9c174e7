/*
 * Answers with a "values" element holding one list item per value of the multi-list parameter
 * "pid": the value id as text and its title, in the order ContractParameterManager returns them.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractParameterManager;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.IdTitle;

/**
 * The values of the multi-list parameter "pid".
 */
public class ActionMultiListValues
    extends ActionBase
{
    @Override
    public void doAction()
        throws BGException
    {
        Element values = createElement( rootNode, "values" );

        int pid = getIntParameter( "pid", -1 );
        // The element is created before this check, so a missing pid (default -1) or any value up
        // to 0 still answers with an empty "values" list, with no error.
        if( pid <= 0 )
        {
            return;
        }

        for( IdTitle elem : new ContractParameterManager( con ).getMultiListValues( pid ) )
        {
            addListItem( values, String.valueOf( elem.getId() ), elem.getTitle() );
        }
    }
}
