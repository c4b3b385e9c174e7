/*
 * Builds a ScriptLibrary from request parameters and either only validates it or saves it. In the
 * save path it returns the resulting revision, commits and publishes a modification event.
 */
package ru.seltevo.bgbilling.kernel.script.server.action;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.script.common.ScriptFunctionModifiedEvent;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptLibraryManager;
import ru.seltevo.common.Utils;
import ru.seltevo.common.xml.JAXBUtils;

public class ActionScriptLibraryUpdate
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		int id = getIntParameter("id", -1);
		String name = getParameter("name", "");
		String title = getParameter("title", "");
		String script = getParameter("script", "");
		// A validate value above zero switches to a dry run, and an absent value defaults to -1.
		boolean onlyValidate = (getIntParameter("validate", -1) > 0);

		// Name is checked before title, so when both are blank the user sees only the name
		// message. The script text itself may be blank.
		if (Utils.isBlankString(name))
			throw new BGMessageException("Поле 'Имя' не может быть пустым.");
		else if (Utils.isBlankString(title))
			throw new BGMessageException("Поле 'Описание' не может быть пустым.");

		ScriptLibrary library = new ScriptLibrary();
		library.setId(id);
		library.setName(name);
		library.setTitle(title);
		library.setScript(script);
		// The acting user comes from the inherited userId and is stored with the library.
		library.setUserId(userId);
		
		// In the validate branch nothing is saved, committed or published.
		if (onlyValidate)
		{
			validateScript(library);
		}
		else
		{
			new ScriptLibraryManager(con).update(library);
			// The revision is read from the library after update returns, so it shows what the
			// save left on the bean.
			JAXBUtils.marshal(library.getRevision(), rootNode);

			// Committing before publishing means the saved change is already in the database when
			// the event goes out.
			con.commit();

			EventProcessor.getInstance().publish(new ScriptFunctionModifiedEvent(0));
		}
	}
}
