/*
 * Returns one script library by id and marshals it into the response: the full record, or only its
 * revision properties when the revision parameter is positive.
 */
package ru.seltevo.bgbilling.kernel.script.server.action;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptLibraryManager;
import ru.seltevo.common.xml.JAXBUtils;

public class ActionScriptLibraryGet
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		int id = getIntParameter("id", -1);
		// Any revision value above zero selects revision-only output, while an absent value
		// (default -1) or zero returns the full record.
		boolean onlyRevision = (getIntParameter("revision", -1) > 0);
		// Both parameters are read first, but the id is still checked before any database access.
		if (id <= 0)
			throw new BGIllegalArgumentException();

		Object result = new Object();
		if (onlyRevision)
			result = new ScriptLibraryManager(con).getRevisionProperties(id);
		else
			result = new ScriptLibraryManager(con).get(id);

		JAXBUtils.marshal(result, rootNode);

	}
}
