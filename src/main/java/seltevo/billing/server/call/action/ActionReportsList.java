/*
 * Builds the list of call-load reports offered to the client. Each addReport call appends an item
 * with a display title and an id that names the report's params class and action. The shared
 * "reports" element is created on the first call and reused by later ones, so the items keep the
 * order of the calls.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.common.BGException;

public class ActionReportsList extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		// The first argument is the title the user sees. The second and third form the item id.
		addReport("по загрузке по дням по группам", "seltevo.billing.module.services.call.Report_1Params", "Report1");
		addReport("по загрузке по группам за период", "seltevo.billing.module.services.call.Report_4Params", "Report4");
		addReport("по загрузке по дням по пулам", "seltevo.billing.module.services.call.Report_2Params", "Report2");
		addReport("по загрузке по пулам за период", "seltevo.billing.module.services.call.Report_3Params", "Report3");
		addReport("по средней загрузке пулов по времени суток", "seltevo.billing.module.services.call.Report_5Params", "Report5");
		addReport("по средней наработке групп по времени суток", "seltevo.billing.module.services.call.Report_6Params", "Report6");
	}

	protected void addReport(String title, String paramsClass, String action)
	{
		Element reports = null;
		// getElementsByTagName searches all descendants, so a "reports" element anywhere under
		// rootNode is reused, and item(0) is the first one in document order.
		NodeList list = rootNode.getElementsByTagName("reports");
		if (list.getLength() > 0)
		{
			reports = (Element) list.item(0);
		}
		else
		{
			reports = createElement(rootNode, "reports");
		}
		Element item = createElement(reports, "item");
		item.setAttribute("title", title);
		// The id joins the params class and the action with "|", for example
		// "seltevo.billing.module.services.call.Report_1Params|Report1".
		item.setAttribute("id", paramsClass + "|" + action);
	}
}
