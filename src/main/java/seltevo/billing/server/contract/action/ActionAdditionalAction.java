/*
 * Runs one additional action on a contract and writes its report to the response. It first asks
 * the event processor for the actions this user may run on this contract, and answers "not
 * allowed" if action_id is not among them. Otherwise it requests an AdditionalActionEvent and
 * takes the report text from it. Text starting with "<" is parsed as XML and copied whole under
 * the root node. Plain text, or XML that yields no document, is split into lines under a report
 * element. Both cid and action_id must be positive, or BGIllegalArgumentException is thrown.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.io.StringReader;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.AdditionalActionEvent;
import ru.seltevo.bgbilling.kernel.event.events.GetAdditionalActionListEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class ActionAdditionalAction extends ActionBase
{
    @Override
    public void doAction()
        throws
            SQLException,
            BGException
    {
        int actionId = getIntParameter("action_id", 0);
        // action_id defaults to 0, so a missing value fails this check.
        if(cid > 0 && actionId > 0) {
        	GetAdditionalActionListEvent event = new GetAdditionalActionListEvent(userId, cid);
        	event = EventProcessor.getInstance().request(event);

            StringBuilder report = new StringBuilder();

            // When the action is refused, the method returns after writing the report and never
            // requests the action event.
            if(!event.actionAllowed(actionId)) {
                report.append("Действие не разрешено!");
                Element reportEl = createElement(rootNode, "report");
                stringToLines(reportEl, report.toString());
                return;
            }

        	AdditionalActionEvent eventAction = new AdditionalActionEvent(cid, actionId, userId);
        	eventAction = EventProcessor.getInstance().request(eventAction);
            String reportText = eventAction.getReport();
            Document reportDoc = null;
            // The empty check runs first so that startsWith is never called on a null report.
            if(!Utils.isEmptyString(reportText) && reportText.startsWith("<")) {
                reportDoc = XMLUtils.parseDocument(new InputSource(new StringReader(reportText)), XMLUtils.ErrorShowType.SILENT);
            }
            if(reportDoc != null) {
                // importNode with deep copy is required because the parsed element belongs to
                // another Document; appending it directly would raise a DOM wrong-document error.
                rootNode.appendChild(rootNode.getOwnerDocument().importNode(reportDoc.getDocumentElement(), true));
            } else {
                report.append(reportText);
                Element reportEl = createElement(rootNode, "report");
                stringToLines(reportEl, report.toString());
            }
        } else {
            throw new BGIllegalArgumentException();
        }
    }
}
