/*
 * Emits one "plugin" element for each entry in the server plugin manager's map, with the plugin's
 * id, UID and name as the id, uid and title attributes. It reads no request parameters and runs no
 * database query.
 */
package seltevo.billing.server.service.action;

import seltevo.billing.server.service.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;

public class ActionPlugins extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		Element plugins = createElement(this.rootNode, "plugins");

		// Output order follows the map's iteration order, and the map keys themselves are not
		// used.
		for (Map.Entry<String, BGPluginServer> entry : BGPluginManagerServer.getManager().getPluginsMap().entrySet())
		{
			final BGPluginServer plugin = entry.getValue();

			final Element pluginEl = createElement(plugins, "plugin");
			pluginEl.setAttribute( "id", plugin.getId() );
			pluginEl.setAttribute( "uid", String.valueOf( plugin.getPluginUID() ) );
			pluginEl.setAttribute( "title", plugin.getName() );
		}
	}
}
