/*
 * Returns one script function to the client by id, in one of two forms. One form gives only its
 * last revision properties. The other gives a full function element with the title, event type
 * ids, author, revision time and code split into lines.
 */
package seltevo.billing.server.script.action;

import seltevo.billing.server.ActionBase;
import seltevo.billing.server.script.bean.Function;
import seltevo.billing.server.script.bean.FunctionManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.xml.JAXBUtils;

public class ActionGetFunction
    extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
    	int id = getIntParameter("id", -1);
    	// Only a positive revision parameter selects the revision-only answer. An absent or zero
    	// value returns the full function.
    	boolean onlyRevision = (this.getIntParameter("revision", -1) > 0);
    	// A negative id, including the default of -1 for a missing parameter, is rejected before
    	// any query runs.
    	if (id < 0)
    		throw new BGIllegalArgumentException();
    	FunctionManager fm = new FunctionManager(con);
    	if (onlyRevision) {
    		// Выдем только информацию о последней редакции
    		JAXBUtils.marshal(fm.getRevisionProperties(id), rootNode);
    	} else {
    		// Выдем полную информацию
    		Function f = fm.getFunctionById(id);
    		// An unknown id adds no function element, so the response is an empty root rather than
    		// an error.
    		if (f != null) {
    			Element funcEl = createElement(rootNode, "function");
    			funcEl.setAttribute("title", f.getTitle());
    			funcEl.setAttribute("event_types", Utils.toString(f.getEventTypeIdList()));
    			funcEl.setAttribute("userId", String.valueOf(f.getUserId()));
    			funcEl.setAttribute("timeRevision", TimeUtils.format(f.getTimeRevision(), "yyyy-MM-dd HH:mm:ss"));
    			Element code = createElement(funcEl, "code");
    			this.stringToLines(code, f.getScript());
    		}
    	}
    }
}
