/*
 * Deletes one script library, identified by a required positive id request parameter, through
 * ScriptLibraryManager.
 */
package ru.seltevo.bgbilling.kernel.script.server.action;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptLibraryManager;

public class ActionScriptLibraryDelete
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		// A missing id defaults to -1, so an absent, zero or negative id fails the check below
		// before any database work.
		int id = getIntParameter("id", -1);
		if (id <= 0)
			throw new BGIllegalArgumentException();

		new ScriptLibraryManager(con).delete(id);
	}
}
