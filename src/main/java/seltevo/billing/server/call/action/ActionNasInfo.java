/*
 * Builds the XML reply for one NAS record of table nas_<mid>. The record's attributes and script
 * go into a "nas" element. The configs bound to that NAS fill "table", and the shared configs,
 * stored with nas_id 0, fill "commonTable". The common_config_id read by the first query is kept
 * in commonConfigSet so that the third query can flag which shared configs this NAS uses.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ActionNasInfo extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		int id = getIntParameter("id", -1);
		int mid = getIntParameter("mid", -1);
		PreparedStatement ps;
		String query;
		ResultSet rs;
		// A negative id or mid, including the -1 default for a missing parameter, returns before
		// any element is created, so the reply stays empty.
		if ((id < 0) || (mid < 0))
			return;
		Set<Integer> commonConfigSet = null;
		Element nas = createElement(rootNode, "nas");
		query = "SELECT * FROM nas_" + mid + " WHERE id=?";
		ps = con.prepareStatement(query);
		ps.setInt(1, id);
		rs = ps.executeQuery();
		// If no row matches, "nas" keeps no attributes and commonConfigSet stays null. In that
		// case every shared config below is flagged "0". If several rows match, each later row
		// overwrites the attributes and adds another script element.
		while (rs.next())
		{
			nas.setAttribute("title", rs.getString("identifier"));
			nas.setAttribute("secret", rs.getString("secret"));
			nas.setAttribute("addr", IPUtils.convertLongIpToString(rs.getLong("ipaddr")));
			nas.setAttribute("comment", rs.getString("comment"));
			nas.setAttribute("date1", TimeUtils.formatDate(rs.getDate("date1")));
			nas.setAttribute("date2", TimeUtils.formatDate(rs.getDate("date2")));
			nas.setAttribute("config_id", rs.getString("config_id"));
			nas.setAttribute("vendor", rs.getString("vendor"));
			// The set is kept past this loop because the common-config query further down reads
			// it.
			commonConfigSet = Utils.toIntegerSet(rs.getString("common_config_id"));
			Element script = createElement(nas, "script");
			stringToLines(script, rs.getString("script"));
		}
		rs.close();
		ps.close();
		Element table = createElement(rootNode, "table");
		Element data = createElement(table, "data");
		query = "SELECT id, dt, title, uid FROM nas_config_" + mid + " WHERE nas_id=? ORDER BY dt desc";
		ps = con.prepareStatement(query);
		ps.setInt(1, id);
		rs = ps.executeQuery();
		while (rs.next())
		{
			Element row = createElement(data, "row");
			row.setAttribute("f0", rs.getString(1));
			// Configs owned by this NAS get an empty f1, because the attachment flag only has
			// meaning for shared configs.
			row.setAttribute("f1", "");
			row.setAttribute("f2", TimeUtils.formatFullDate(rs.getTimestamp(2)));
			row.setAttribute("f3", rs.getString(3));
			// f4 holds the name of the user who last saved the config, looked up from the row's
			// uid.
			row.setAttribute("f4", UserMap.getUser(rs.getInt(4)).getName());
		}
		rs.close();
		ps.close();
		Element commonTable = createElement(rootNode, "commonTable");
		data = createElement(commonTable, "data");
		// No parameter is bound because nas_id 0 is fixed in the query; it selects the configs
		// shared by all NASes, newest first.
		query = "SELECT id, dt, title, uid FROM nas_config_" + mid + " WHERE nas_id=0 ORDER BY dt desc";
		ps = con.prepareStatement(query);
		rs = ps.executeQuery();
		while (rs.next())
		{
			Element row = createElement(data, "row");
			Integer cur_id = rs.getInt(1);
			row.setAttribute("f0", rs.getString(1));
			// "1" marks a common config attached to this NAS
			row.setAttribute("f1", commonConfigSet != null && commonConfigSet.contains(cur_id) ? "1" : "0");
			row.setAttribute("f2", TimeUtils.formatFullDate(rs.getTimestamp(2)));
			row.setAttribute("f3", rs.getString(3));
			row.setAttribute("f4", UserMap.getUser(rs.getInt(4)).getName());
		}
		rs.close();
		ps.close();
	}
}
