/*
 * Searches the monthly log of user queries over a date range and writes a page of rows with the
 * query text, time, user name, ip, contract and module + action. The month of date1, or the
 * current month when date1 is missing, selects the single table query_log_YYYYMM that is read. The
 * SQL is built here and in buildWhereString, with id lists reduced by toIdList and the two dates
 * bound as parameters. After the page is read, a second query replaces the contract ids in f4 with
 * contract titles.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;

public class ActionFindQueryLog extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
    	int userId = getIntParameter("userId", -1);
    	Date date1 = getDateParameter("date1", null);
    	Date date2 = getDateParameter("date2", null);
    	
		Calendar cal1 = new GregorianCalendar();
		if (date1 != null)
			cal1.setTime(date1);
		// Calendar months count from 0, so adding 1 gives 1 to 12.
		int mm = cal1.get(Calendar.MONTH) + 1;
		int yy = cal1.get(Calendar.YEAR);
		
		// Both lists are reduced to comma-separated integers before they are pasted into IN
		// clauses.
		String actionList = toIdList(getParameter("actionList", null));
		String cidList = toIdList(getParameter("contractList", null));
		
		Page page = getPage();

		StringBuffer buf = new StringBuffer();

		Map<String, List<Element>> contractElement = new HashMap<String, List<Element>>();
		
        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");

        // Months below 10 are zero-padded, so month 3 gives a name ending in 03, and each name
        // sorts and matches as six digits.
        String tableName = "query_log_" + yy + (mm < 10 ? "0" : "") + mm;
        // a month without its log table has no rows (as in ActionWebQueryLogTable)
        if (!ServerUtils.tableExists(con, tableName))
        {
            // Paging attributes are still written, so the client gets an empty page rather than a
            // missing one.
            setPageAttribute(table, page);
            return;
        }
        
        StringBuffer query = new StringBuffer();
		// SQL_CALC_FOUND_ROWS lets foundRows return the full match count regardless of the page
		// LIMIT. That count has to be read after this query and before the contract query runs.
		query.append("SELECT SQL_CALC_FOUND_ROWS t2.name, t1.ip, t1.dt, t1.query, t1.cid, ");
		query.append("concat( t1.module, ' + ', t1.action ) FROM ");
		query.append(tableName);
		query.append(" AS t1, user AS t2");
		
		// The module action table is joined only when actions are filtered, because
		// buildWhereString then refers to t3.id.
		if (actionList != null && actionList.length() > 0)
		{
			query.append(", user_module_action AS t3 ");
			query.append("WHERE t1.action=t3.action AND t1.module=t3.module AND");
		}
		else
        {
            query.append(" WHERE");
        }
		query.append(" t1.user=t2.id");
		
		buildWhereString(userId, actionList, cidList, query);

		query.append(" ORDER BY t1.dt" + page.sqlLimit());
		
		PreparedStatement ps = con.prepareStatement(query.toString());
		// Parameters 1 and 2 are the two placeholders that buildWhereString always appends last.
		// The range ends before the day after date2, so all of date2 is included.
		ps.setDate(1, TimeUtils.convertDateToSqlDate(date1));
		ps.setDate(2, TimeUtils.convertDateToSqlDate(date2));
		
		ResultSet rs = ps.executeQuery();

		while (rs.next())
		{
			String cid = rs.getString(5);
			String queryStr = rs.getString(4);
			StringBuffer buf1 = new StringBuffer();
			
			if (queryStr != null)
			{
				// Multi-line query text is flattened, so lines a and b become a; b. The tokenizer
				// drops empty lines.
				StringTokenizer st = new StringTokenizer(queryStr, "\n");
				
				while (st.hasMoreTokens())
				{
					buf1.append(st.nextToken());
					
					if (st.hasMoreTokens())
					{
						buf1.append("; ");
					}
				}
			}

			Element element = createElement(data, "row");
			element.setAttribute("f0", buf1.toString());
			element.setAttribute("f1", rs.getString(3));
			element.setAttribute("f2", rs.getString(1));
			element.setAttribute("f3", rs.getString(2));
			element.setAttribute("f4", cid);
			element.setAttribute("f5", rs.getString(6));

			// Rows with a positive contract id are grouped by id so their f4 can later be swapped
			// for the contract title. buf can list the same id more than once, which IN accepts.
			if (rs.getInt(5) > 0)
			{
				if (buf.length() > 0)
				{
					buf.append(", ");
				}
				
				buf.append(cid);
				
				List<Element> list = contractElement.get(cid);
				
				if (list == null)
				{
					list = new ArrayList<Element>();
					contractElement.put(cid, list);
				}
				
				list.add(element);
			}
		}
		
		rs.close();
		ps.close();

		// The total is read right after the page query, while FOUND_ROWS still refers to it.
		page.setRecordCount(ServerUtils.foundRows(con));
		setPageAttribute(table, page);
		table.setAttribute("allRecord", String.valueOf(page.getRecordCount()));

		// The title lookup runs only when at least one row had a contract.
		if (buf.length() > 0)
		{
			query = new StringBuffer();
			query.append("SELECT id, title FROM contract WHERE id IN ( ");
			query.append(buf.toString());
			query.append(" )");

			ps = con.prepareStatement(query.toString());

			rs = ps.executeQuery();
			
			while (rs.next())
			{
				String contractTitle = rs.getString(2);
				
				List<Element> list = contractElement.get(rs.getString(1));
				
				// Each row for a returned id gets the title. Ids without a contract row keep the
				// numeric id in f4.
				for (Element element : list)
					element.setAttribute("f4", contractTitle);
			}

			rs.close();
			ps.close();
		}
    }

	private void buildWhereString(int userId, String actionList, String cidList, StringBuffer query)
	{
		// -1, the default, means any user, so no user condition is added.
		if (userId > -1)
		{
			query.append(" AND t1.user=");
			query.append(userId);
		}

		if (cidList != null && cidList.length() > 0)
		{
			query.append(" AND t1.cid IN ( ");
			query.append(cidList);
			query.append(" )");
		}
		if (actionList != null && actionList.length() > 0)
		{
			query.append(" AND t3.id IN ( ");
			query.append(actionList);
			query.append(" )");
		}

		// This condition is always appended last, so its two placeholders are always parameters 1
		// and 2.
		query.append(" AND t1.dt>=? AND t1.dt<DATE_ADD( ?, INTERVAL 1 DAY )");
	}

	/** Оставляет в списке через запятую только целые числа. */
	private static String toIdList(String value)
	{
		if (value == null)
		{
			return null;
		}

		StringBuilder result = new StringBuilder();

		// Tokens that are not integers are skipped, so " 5, x,7" becomes "5, 7". Input with no
		// numbers gives an empty string, which callers treat as no filter.
		for (String token : value.split(","))
		{
			try
			{
				int id = Integer.parseInt(token.trim());

				if (result.length() > 0)
				{
					result.append(", ");
				}

				result.append(id);
			}
			catch (NumberFormatException e)
			{
				// нечисловые значения пропускаются
			}
		}

		return result.toString();
	}
}
