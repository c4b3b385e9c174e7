/*
 * Builds an XML list of script event types for the client. It opens a server context over the
 * request's connection and asks the event script service for the event types in the mode chosen by
 * the globalScript flag. It then adds one item per type, keyed by module id and event id joined
 * with an underscore.
 */
package seltevo.billing.server.script.action;

import seltevo.billing.server.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.container.service.server.ServiceFactory;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventType;
import ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService;
import ru.seltevo.common.sql.ConnectionSet;

public class ActionEventTypeList
    extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		boolean globalScript = getBooleanParameter("globalScript", false);

	    // A true globalScript gives mode 0; false, which is the default, gives mode 1. The mode
	    // goes unchanged to getEventTypeList.
	    int mode = globalScript ? 0 : 1;

        try (ServerContext context = new ServerContext(setup, ConnectionSet.newInstance( setup, con, false ), mid, userId)) {
			EventScriptService eventScriptService = ServiceFactory.newService(context, EventScriptService.class, mid);

			Element list = createElement(rootNode, "list");
			for(EventType et : eventScriptService.getEventTypeList(mode, false)) {
				// The key has the same moduleId_eventId form that FunctionManager stores and
				// splits on "_". For example, module "0" and event 5 give "0_5".
				addListItem(list, et.getModuleId()+"_"+et.getEventId(), et.getTitle());
			}
		}
        catch (Exception ex) {
            // Any failure, including one from closing the context, is wrapped in a BGException.
            throw new BGException(ex);
        }
	}
}
