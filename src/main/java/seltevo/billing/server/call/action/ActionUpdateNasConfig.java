/*
 * Saves a NAS config text in nas_config_<mid>. When config_id is zero or below it inserts a new
 * row; otherwise it updates the row with that id. The saved title, user, time and id are echoed
 * back in a "config" element.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

public class ActionUpdateNasConfig extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException
	{
		String query;
		int id = getIntParameter("id", 0);
		int config_id = getIntParameter("config_id", 0);
		int mid = getIntParameter("mid", -1);
		String title = getParameter("title");
		String config = getParameter("config");
		PreparedStatement ps;
		// A negative mid, or a missing title or config, ends the call before the reply element is
		// created.
		if ((mid < 0) || (title == null) || (config == null))
			return;
		Element configElement = createElement(rootNode, "config");
		configElement.setAttribute("title", title);
		configElement.setAttribute("user", userName);
		Date now = new Date();
		// The dt sent back comes from the JVM clock, while the row gets the database's now(), so
		// the two may differ slightly.
		Timestamp ts = new Timestamp(now.getTime());
		configElement.setAttribute("dt", TimeUtils.formatFullDate(ts));
		if (config_id <= 0)
		{
			query = "INSERT INTO nas_config_" + mid + " (nas_id, dt, title, uid, config) VALUES ( ?, now(), ?, ?, ? )";
			ps = con.prepareStatement(query);
			// id names the owning NAS. The default 0 stores a shared config, which ActionNasInfo
			// lists in its common table.
			ps.setInt(1, id);
			ps.setString(2, title);
			ps.setInt(3, userId);
			ps.setString(4, config);
			ps.executeUpdate();
			ps.close();
			configElement.setAttribute("id", String.valueOf(ServerUtils.lastInsertId(con)));
		}
		else
		{
			// The update does not touch nas_id, so an existing config keeps its owning NAS.
			query = "UPDATE nas_config_" + mid + " SET dt=now(), title=?, uid=?, config=? WHERE id=?";
			ps = con.prepareStatement(query);
			ps.setString(1, title);
			ps.setInt(2, userId);
			ps.setString(3, config);
			ps.setInt(4, config_id);
			ps.executeUpdate();
			ps.close();
			configElement.setAttribute("id", String.valueOf(config_id));
		}
	}
}
