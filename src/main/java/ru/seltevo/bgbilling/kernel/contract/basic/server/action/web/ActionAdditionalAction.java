/*
 * Serves a contract's page of additional actions. execute sets the page title and JSP, and when
 * the request asks for getBody it forwards straight to the body view. list and doAction both ask
 * the event processor which web actions are offered for the current contract and request. list
 * renders that set. doAction first checks that the chosen id is in it, then sends an
 * AdditionalActionEvent and shows the returned report in a popup.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.action.web;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebAction;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebOperation;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.container.web.action.ActionMessage;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.AdditionalActionEvent;
import ru.seltevo.bgbilling.kernel.event.events.GetAdditionalWebActionListEvent;
import ru.seltevo.common.Utils;

@WebAction(title = "Дополнительные действия")
public class ActionAdditionalAction
    extends AbstractAction
{
    public ActionAdditionalAction()
    {
        super( "contract" );
    }

    @Override
    @WebOperation(title = "Основная страница")
    public void execute() throws BGException
    {
        setResultParam( "pageTitle", getPageTitle( 10, moduleName ) );
        setResultParam( "jspPage", "contract/additional_action.jsp" );

        if( req.getBoolean( "getBody", false ) )
        {
            requestDispatcher( moduleName, "../contract/additional_action" );
        }
    }

    @WebOperation(title = "Список действий")
    public void list() throws BGException
    {
        setResultParam( "actionList", getGetAdditionalWebActionListEvent().getActionList() );

        requestDispatcher( moduleName, "additional_action_list" );
    }

    @WebOperation(title = "Выполнить действие")
    public void doAction() throws BGException
    {
        // The "not found" text stays when action_id is missing or not positive, so a request
        // without an id still gets a popup rather than an error.
        ActionMessage message = new ActionMessage( "additionalActionRoot", "list", "additionalActionQuery", "Действие не найдено" );

        final int actionId = req.getInt( "action_id", 0 );
        if( actionId > 0 )
        {
            // The allowed set is fetched again here rather than taken from an earlier list call,
            // so an id outside it is refused even when it is posted directly.
            if( !getGetAdditionalWebActionListEvent().actionAllowed( actionId ) )
            {
                message.setText( "Действие не разрешено!" );
            }
            else
            {
                AdditionalActionEvent eventAction = new AdditionalActionEvent( contractId, actionId, -1 );
                eventAction.setRequest( context.getRequest() );
                eventAction = EventProcessor.getInstance().request( eventAction );
                String reportText = eventAction.getReport();
                // An empty or absent report falls back to a generic success text.
                message.setText( Utils.isEmptyString( reportText ) ? "Действие выполнено" : reportText );
            }
        }
        setResultParam( "message", message );
        requestDispatcher( "include", "popup_message" );
    }

    /**
     * Every call builds and sends a fresh event, so list and doAction each query the current set
     * separately.
     */
    private GetAdditionalWebActionListEvent getGetAdditionalWebActionListEvent() throws BGException
    {
        return EventProcessor.getInstance().request( new GetAdditionalWebActionListEvent( contractId, context.getRequest() ) );
    }

}
