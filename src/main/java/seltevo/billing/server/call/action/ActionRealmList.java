/*
 * Lists the realms found in module setup under the "realm." prefix, with a fixed "default" entry
 * first. A mid of zero or below is rejected with BGIllegalArgumentException.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.ParameterMap;

public class ActionRealmList extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{

		if ( mid <= 0)
			throw new BGIllegalArgumentException();

		Element list = createElement(rootNode, "realms");
		addListItem( list, "default", "default" );
		
		ParameterMap groups = moduleSetup.sub("realm.");
		for(Map.Entry<String, String> e : groups.entrySet())
		{
			String key = e.getKey();
			// Skipping a "default" key keeps that realm from appearing twice.
			if("default".equals(key)) continue;
			addListItem( list, key, key );
		}
		return;
	}
}
