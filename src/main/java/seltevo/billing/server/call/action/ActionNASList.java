/*
 * Lists the NAS of module "mid" by identifier as rows of a "table/data" element, one per NAS, with
 * the attributes f0..f4 in a fixed column order.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.common.TimeUtils;

/**
 * Список NAS модуля: строки f0 id, f1 идентификатор, f2 IP-адрес, f3 период, f4 комментарий.
 */
public class ActionNASList extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		// The "table" and "data" wrappers are created even when the module has no NAS.
		Element data = createElement(createElement(rootNode, "table"), "data");
		try (PreparedStatement ps = con.prepareStatement("SELECT id, identifier, ipaddr, date1, date2, comment FROM nas_" + mid + " ORDER BY identifier");
			 ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
			{
				Element row = createElement(data, "row");
				row.setAttribute("f0", rs.getString(1));
				row.setAttribute("f1", rs.getString(2));
				// The address is stored as a number and turned into its text form by IPUtils.
				row.setAttribute("f2", IPUtils.convertLongIpToString(rs.getLong(3)));
				// date1 and date2 are joined into one period text by TimeUtils.formatPeriod.
				row.setAttribute("f3", TimeUtils.formatPeriod(rs.getDate(4), rs.getDate(5)));
				row.setAttribute("f4", rs.getString(6));
			}
		}
	}
}
