/*
 * Lists the password-change log entries of login lid in module mid, newest first, as rows of a
 * "table" element. A first query loads every user id into a map of "login [ name ]" labels. Each
 * log row's uid is then turned into a display name without a query per row.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;

public class ActionPasswordLog extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		Map<Integer, String> users;
		String query, user;
		int lid = getIntParameter("lid", -1);
		int mid = getIntParameter("mid", -1);
		PreparedStatement ps;
		Statement st;
		ResultSet rs;
		Element table, data;
		// A missing or negative lid or mid returns before anything is added to the reply.
		if ((lid < 0) || (mid < 0))
			return;
		table = createElement(rootNode, "table");
		data = createElement(table, "data");
		users = new HashMap<Integer, String>();
		query = "SELECT id, concat( login, ' [ ', name, ' ]' ) FROM user";
		st = con.createStatement();
		rs = st.executeQuery(query);
		while (rs.next())
		{
			users.put(rs.getInt(1), rs.getString(2));
		}
		rs.close();
		st.close();
		query = "SELECT dt, uid FROM log_login_pswd WHERE lid=? AND mid=? ORDER BY dt DESC";
		ps = con.prepareStatement(query);
		ps.setInt(1, lid);
		ps.setInt(2, mid);
		rs = ps.executeQuery();
		while (rs.next())
		{
			Element element = createElement(data, "row");
			// A uid of 0, or a positive uid absent from the map, keeps this first fixed label. A
			// negative uid gets the second fixed label below.
			user = "сервер";
			if (rs.getInt(2) > 0)
			{
				Integer key = rs.getInt(2);
				if (users.containsKey(key))
				{
					user = users.get(key);
				}
			}
			else if (rs.getInt(2) < 0)
			{
				user = "пользователь";
			}
			element.setAttribute("date_time", TimeUtils.formatFullDate(rs.getTimestamp(1)));
			element.setAttribute("user", user);
			// f0 and f1 copy date_time and user, so readers of the positional columns and of the
			// named ones see the same values.
			element.setAttribute("f0", element.getAttribute("date_time"));
			element.setAttribute("f1", element.getAttribute("user"));
		}
		rs.close();
		ps.close();
	}
}
