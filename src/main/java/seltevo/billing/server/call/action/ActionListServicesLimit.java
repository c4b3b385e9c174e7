/*
 * Writes the entry limits of the login "lid", ordered by num: one "service" element per limit,
 * with "item" children for its time conditions. It then adds the module's services of contract cid
 * under "services". Both elements are always created, even when there are no rows.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;

/**
 * Ограничения входа логина lid (элемент limit, по элементу service на ограничение с его
 * временными условиями item) и услуги модуля у договора (элемент services).
 */
public class ActionListServicesLimit extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		// A missing lid becomes -1, which gives an empty "limit" element and no error.
		int lid = getIntParameter("lid", -1);
		Element limit = createElement(rootNode, "limit");
		// Both statements are prepared once. The condition statement runs again for each limit
		// row, so conditions cost one query per limit.
		try (PreparedStatement ps = con.prepareStatement("SELECT id, type_con, param1, param2, date1, date2, sid, comment, num FROM user_login_limit_" + mid
				+ " WHERE lid=? ORDER BY num");
			 PreparedStatement psCondition = con.prepareStatement("SELECT hh, dw, dm, mm FROM user_login_condition_" + mid + " WHERE llid=?"))
		{
			ps.setInt(1, lid);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Element service = createElement(limit, "service");
					service.setAttribute("type", rs.getString(2));
					service.setAttribute("param1", rs.getString(3));
					service.setAttribute("param2", rs.getString(4));
					// Both dates go through TimeUtils.formatDate to become attribute text.
					service.setAttribute("date1", TimeUtils.formatDate(rs.getDate(5)));
					service.setAttribute("date2", TimeUtils.formatDate(rs.getDate(6)));
					service.setAttribute("sid", rs.getString(7));
					service.setAttribute("comment", rs.getString(8));
					service.setAttribute("num", rs.getString(9));
					// The limit's id from column 1 is the key of its conditions (llid). It is used
					// only for this lookup and is not written as an attribute.
					psCondition.setInt(1, rs.getInt(1));
					try (ResultSet rsCondition = psCondition.executeQuery())
					{
						while (rsCondition.next())
						{
							Element item = createElement(service, "item");
							item.setAttribute("hh", rsCondition.getString(1));
							item.setAttribute("dw", rsCondition.getString(2));
							item.setAttribute("dm", rsCondition.getString(3));
							item.setAttribute("mm", rsCondition.getString(4));
						}
					}
				}
			}
		}
		// Runs after the limits, with the module mid and contract cid of this request, and fills a
		// separate "services" element.
		createElementServices(createElement(rootNode, "services"), mid, cid);
	}
}
