/*
 * Lists every contract_delete_time rule as a service element, copying the fixed columns as
 * attributes. It parses the params column as line-separated key=value text and writes only its
 * statuses key.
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

public class ActionGetRuleTime extends ActionBase {

	@Override
	public void doAction() throws java.sql.SQLException, BGException {
		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");

		PreparedStatement ps = con.prepareStatement("SELECT * FROM contract_delete_time ");

		ResultSet rs = ps.executeQuery();
		/*0:id
		 * 1:name
		 * 2:period
		 * 3:time
		 * 4:gr
		 * 5:comment*/
		while(rs.next()){
			// Elements here are named service, while the money rules use row.
			Element service = createElement(data, "service");
			service.setAttribute("id", rs.getString("id"));
			service.setAttribute("name", rs.getString("name"));
			service.setAttribute("period", TimeUtils.formatPeriod(rs.getDate("date1"), rs.getDate("date2")));
			service.setAttribute("time", rs.getString("time"));
			service.setAttribute("gr", rs.getString("gr"));
			service.setAttribute("comment", rs.getString("comment"));

			HashMap<String, String> paramsMap = new HashMap<>();
			String params = rs.getString("params");
			if(Utils.notBlankString(params))
			{
				// Each of \r and \n splits tokens, and empty tokens are skipped. So CRLF endings
				// and blank lines add nothing.
				StringTokenizer st = new StringTokenizer(params, "\r\n");
				while (st.hasMoreTokens())
				{
					String keyValue = st.nextToken();
					if (keyValue.contains("="))
					{
						// An empty value ("key=") yields an empty second part.
						String[] values = keyValue.split("=", -1);
						// For "a=b=c" only "b" is stored, and a repeated key keeps its last value.
						paramsMap.put(values[0], values[1]);
					}
				}
			}
			// statuses is the only parsed key written. A missing key goes through Utils.maskNull.
			service.setAttribute("statuses", Utils.maskNull(paramsMap.get("statuses")));
		}
		rs.close();
		ps.close();
	}

}
