/*
 * Lists the functions of one script as an XML table, with one row per function giving its id, its
 * title and a readable list of its bound event types. FunctionManager returns the functions
 * ordered by title, and EventTypeManager supplies the event type titles. A non-global title is
 * prefixed with the name of the plugin or module that owns it.
 */
package seltevo.billing.server.script.action;

import seltevo.billing.server.ActionBase;
import seltevo.billing.server.script.bean.Function;
import seltevo.billing.server.script.bean.FunctionManager;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventType;
import ru.seltevo.bgbilling.kernel.script.server.bean.EventTypeManager;
import ru.seltevo.common.Utils;

public class ActionFunctionTable
    extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		int scriptId = getIntParameter("script_id", -1);
		// Only values below -1 are rejected. The default of -1, used when script_id is absent,
		// passes through and is used as the script id in the query.
		if (scriptId < -1)
			throw new BGIllegalArgumentException();

		EventTypeManager etm = new EventTypeManager(con);

		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");

		for (Function f : new FunctionManager(con).getScriptFunctions(scriptId)) {
			Element row = createElement(data, "row");
			StringBuffer eventTypes = new StringBuffer(100);
			List<EventType> eventTypesList = etm.getEventTypeList(Utils.toString(f.getEventTypeIdList()));
			for (EventType et : eventTypesList) {
				// Titles are separated by "; ", with no separator before the first one.
				if (eventTypes.length() != 0) eventTypes.append("; ");

				String title = et.getTitle();
				String moduleID = et.getModuleId();
	    		if (!moduleID.equals("0")) { // Если не глобальный скрипт
					// A module id that begins with "p" names a plugin, and the rest is parsed as
					// the plugin UID, so "p3" looks up plugin 3. If no such plugin exists, the
					// bare title is kept.
					if (moduleID.startsWith("p")) { // Если скрипт плагина
						int pluginUid = Utils.parseInt(moduleID.substring(1));
						BGPluginServer plugin = BGPluginManagerServer.getManager().getPluginByUID(pluginUid);
						if (plugin != null) {
							title = "Плагин " + plugin.getName() + " => " + title;
						}
					}
	    			else {
						// Any other non-global id is parsed as a numeric module id. A module
						// missing from the cache adds an empty prefix, so only the bare title
						// remains.
						title = ModuleCache.getInstance().optModule(Utils.parseInt(moduleID))
								.map(a -> "Модуль " + a.getTitle() + " => ").orElse("")
								+ title;
	        		}
		    	}
				eventTypes.append(title);
			}
			row.setAttribute("id", String.valueOf(f.getId()));
			row.setAttribute("title", f.getTitle());
			// The row carries the joined titles and not the raw ids, so this table cannot be used
			// to edit bindings.
			row.setAttribute("event_type", eventTypes.toString());
		}
	}
}
