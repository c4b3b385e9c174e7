/*
 * Saves a script function sent by the client, or only validates its code when the validate
 * parameter is positive. On save, FunctionManager writes the function and its event bindings, and
 * the connection is committed. A modification event is then published so the function caches are
 * flushed, and the new revision is returned.
 */
package seltevo.billing.server.script.action;

import seltevo.billing.server.ActionBase;
import seltevo.billing.server.script.bean.Function;
import seltevo.billing.server.script.bean.FunctionManager;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.script.common.ScriptFunctionModifiedEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.common.xml.JAXBUtils;

public class ActionUpdateFunction
    extends ActionBase
{
	@Override
	public void doAction() throws Exception
	{
	    // The id is kept as a string because "new" makes FunctionManager insert a row, while any
	    // other value updates that row.
	    String id = getParameter("id");
	    String title = getParameter("title");
	    String eventTypes = getParameter("event_types", "");
	    String code = getParameter("code", "");
	    int scriptID = getIntParameter("script_id", -1);
	    boolean onlyValidate = getIntParameter("validate", -1) > 0;

	    // A missing id, a blank title or a negative script id is rejected before anything is built
	    // or written.
	    if (id == null || Utils.isEmptyString(title) || scriptID < 0)
	    	throw new BGIllegalArgumentException();

	    Function f = new Function();
	    f.setScriptId(scriptID);
	    f.setTitle(title);
	    f.setEventTypeIdList(Utils.toList(eventTypes));
	    f.setScript(code);
	    f.setUserId(userId);
	    
	    if (onlyValidate) {
	    	validateScript(f);
	    } else {
	    	FunctionManager fm = new FunctionManager(con);
	    	fm.updateFunction(id, f);
	    	con.commit();
	    	
	    	// f.getId() is only set inside updateFunction, so the event must be published after
	    	// that call to carry the stored id.
	    	EventProcessor.getInstance().publish(new ScriptFunctionModifiedEvent(f.getId()));
	    	
	    	//Вернем последнюю редакцию
	    	JAXBUtils.marshal(f.getRevision(), rootNode);
	    }
	}
}
