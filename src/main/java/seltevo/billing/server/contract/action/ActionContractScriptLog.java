/*
 * Returns one page of script log records for a contract within a date range. The output is a table
 * element with paging attributes and one row per record.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractScriptLogManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScriptLog;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;

@Deprecated
public class ActionContractScriptLog extends ActionBase
{
	/**
	 * Compiled once per action instance and reused for every row to find line feeds in the log
	 * text.
	 */
	private Pattern line = Pattern.compile("\n", Pattern.MULTILINE);

	@Override
	public void doAction() throws SQLException, BGException
	{
		Date end = getDateParameter("end");
		Date start = getDateParameter("start");
		Page page = getPage();
		ContractScriptLogManager man = new ContractScriptLogManager(setup);
		List<ContractScriptLog> scriptLogList = man.getScriptLogList(cid, start, end, page);
		Element table = createElement(rootNode, "table");
		// The paging counters are read after getScriptLogList, which was given this same Page
		// object.
		table.setAttribute("pageCount", String.valueOf(page.getPageCount()));
		table.setAttribute("recordCount", String.valueOf(page.getRecordCount()));
		table.setAttribute("pageIndex", String.valueOf(page.getPageIndex()));
		Element data = createElement(table, "data");

		for (ContractScriptLog scriptLog : scriptLogList)
		{
			Element row = createElement(data, "row");
			row.setAttribute("cid", String.valueOf(scriptLog.getCid()));
			row.setAttribute("time", TimeUtils.format(scriptLog.getDate(), "dd.MM.yyyy HH:mm:ss"));
			row.setAttribute("title", scriptLog.getTitle());
			// Each line feed becomes the literal text u000A, so a value such as "a\nb" is written
			// as "au000Ab".
			row.setAttribute("data", line.matcher(scriptLog.getData()).replaceAll("u000A"));
		}
	}

}
