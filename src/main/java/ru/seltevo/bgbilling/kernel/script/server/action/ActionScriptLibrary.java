/*
 * Lists every script library through a ScriptLibraryManager on the action's connection and
 * marshals the list, wrapped in a Result, into the response root node.
 */
package ru.seltevo.bgbilling.kernel.script.server.action;

import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptLibraryManager;
import ru.seltevo.common.model.Result;
import ru.seltevo.common.xml.JAXBUtils;

public class ActionScriptLibrary
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		List<ScriptLibrary> result = new ScriptLibraryManager(con).list();
		// The element class is passed next to the Result wrapper because the wrapper alone does
		// not carry the type of the list's elements.
		JAXBUtils.marshal(new Result(result), ScriptLibrary.class, rootNode);
	}
}
