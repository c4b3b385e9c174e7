/*
 * Saves one binding of service "sid" to a port range of NAS "nas_id" in nas_service_link. A
 * positive "id" updates that row, and any other id inserts a new one.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Привязка услуги sid к диапазону портов port1-port2 NAS nas_id: id меньше 1 - новая привязка.
 */
public class ActionUpdateNasService extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		// The default of 0 makes a missing id mean a new binding.
		int id = getIntParameter("id", 0);
		int nasId = getIntParameter("nas_id", -1);
		int sid = getIntParameter("sid", -1);
		// Both nas_id and sid must be positive, or nothing is written.
		if (nasId <= 0 || sid <= 0)
			throw new BGIllegalArgumentException();

		String query = id > 0 ? "UPDATE nas_service_link SET nas_id=?, sid=?, param1=?, param2=? WHERE id=?"
			: "INSERT INTO nas_service_link (nas_id, sid, param1, param2) VALUES (?, ?, ?, ?)";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, nasId);
			ps.setInt(2, sid);
			// The ports are stored as the text received, without parsing or comparing port1 with
			// port2.
			ps.setString(3, getParameter("port1", ""));
			ps.setString(4, getParameter("port2", ""));
			// The fifth placeholder exists only in the UPDATE text, so it is bound only in that
			// case.
			if (id > 0)
				ps.setInt(5, id);
			ps.executeUpdate();
		}
	}
}
