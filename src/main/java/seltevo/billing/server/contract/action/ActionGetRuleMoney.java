/*
 * Lists every contract_delete_money rule as a row element. Fixed columns are copied as attributes,
 * and the params column is parsed as line-separated key=value text. Of the parsed keys, only
 * statuses and typePeriod are written.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ActionGetRuleMoney extends ActionBase {

	@Override
	public void doAction() throws java.sql.SQLException, ru.seltevo.bgbilling.common.BGException {
		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");

		String query = "SELECT * FROM contract_delete_money ";

		PreparedStatement ps = con.prepareStatement(query);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			Element service = createElement(data, "row");
			service.setAttribute("id", rs.getString("id"));
			service.setAttribute("name", rs.getString("name"));
			// date1 and date2 are combined into one period string by TimeUtils.formatPeriod.
			service.setAttribute("period", TimeUtils.formatPeriod(rs.getDate("date1"), rs.getDate("date2")));
			service.setAttribute("money", rs.getString("money"));
			service.setAttribute("gr", rs.getString("gr"));
			service.setAttribute("time", rs.getString("time"));
			service.setAttribute("comment", rs.getString("comment"));

			HashMap<String, String> paramsMap = new HashMap<>();
			String params = rs.getString("params");
			if(Utils.notBlankString(params))
			{
				// \r and \n are each a delimiter, and StringTokenizer skips empty tokens. So CRLF
				// line endings and blank lines produce no empty entries.
				StringTokenizer st = new StringTokenizer(params, "\r\n");
				while (st.hasMoreTokens())
				{
					String keyValue = st.nextToken();
					if (keyValue.contains("="))
					{
						// split keeps trailing empty parts, so "key=" gives an empty
						// value; for "a=b=c" only "b" is kept.
						String[] values = keyValue.split("=", -1);
						// A key that appears again on a later line overwrites the earlier value.
						paramsMap.put(values[0], values[1]);
					}
				}
			}

			// A key absent from params is passed through Utils.maskNull, not written directly.
			service.setAttribute("statuses", Utils.maskNull(paramsMap.get("statuses")));
			service.setAttribute("typePeriod", Utils.maskNull(paramsMap.get("typePeriod")));
		}
		rs.close();
		ps.close();
	}

}
