/*
 * Lists the realm groups found in module setup under the "realmgr." prefix. The list starts with a
 * fixed entry whose id is empty and whose title is "default". A mid of zero or below is rejected.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.ParameterMap;

public class ActionRealmGroupList extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{

		if ( mid <= 0)
			throw new BGIllegalArgumentException();

		Element list = createElement(rootNode, "realmgrs");
		addListItem( list, "", "default" );
		
		ParameterMap groups = moduleSetup.sub("realmgr.");
		for(Map.Entry<String, String> e : groups.entrySet())
		{
			String key = e.getKey();
			// A key named "default" is skipped because the fixed entry added first already stands
			// for the default group.
			if("default".equals(key)) continue;
			addListItem( list, key, key );
		}
		return;
	}
}
