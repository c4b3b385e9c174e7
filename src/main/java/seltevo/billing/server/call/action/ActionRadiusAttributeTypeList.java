/*
 * Returns the RADIUS attribute names offered for selection as a "types" list. The names come from
 * the module setting radius.attributes, or from the built-in semicolon-separated default when that
 * setting is absent.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionRadiusAttributeTypeList extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{

		// A mid of zero or below is rejected with BGIllegalArgumentException before any output is
		// made.
		if ( mid <= 0)
			throw new BGIllegalArgumentException();

		Element types = createElement(rootNode, "types");
		String attrs = moduleSetup.get("radius.attributes", "Service-Type;Framed-Protocol;Framed-IP-Address;Framed-IP-Netmask;" +
		"Framed-Routing;Filter-Id;Framed-MTU;Framed-Compression;Login-IP-Host;Login-Service;Login-TCP-Port;Old-Password;Reply-Message;" +
		"Callback-Number;Callback-Id;Expiration;Framed-Route;Framed-IPX-Network;State;Class;Session-Timeout;Idle-Timeout;Termination-Action;" +
		"NAS-Identifier;Proxy-State;Framed-Pool");
		StringTokenizer st = new StringTokenizer(attrs, ";");
		while (st.hasMoreTokens())
		{
			// Each name is trimmed, so spaces around ";" stay out of the value, and it serves as
			// both id and title. StringTokenizer skips empty tokens, so ";;" adds no item.
			String item = st.nextToken().trim();
			addListItem(types, item, item);
		}
	}
}
