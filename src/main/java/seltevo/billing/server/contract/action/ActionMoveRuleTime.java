/*
 * Swaps the contents of two contract_delete_time rules while each keeps its id. It reads both
 * rows, then writes id1's values into id2 and id2's values into id1.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;

public class ActionMoveRuleTime extends ActionBase {

	@Override
	public void doAction() throws java.sql.SQLException, BGException {
		// If either id is missing, the method returns without changes.
		int id1 = getIntParameter("id1", -1);
		int id2 = getIntParameter("id2", -1);

		if (id1 < 0 || id2 < 0) {
			return;
		}

		String query = "SELECT name, date1, date2, time, gr, comment FROM contract_delete_time  WHERE id=?";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, id1);
		ResultSet rs1 = ps.executeQuery();
		// Both rows are queried before the first update runs, so id2's values are read before they
		// are overwritten.
		ps = con.prepareStatement(query);
		ps.setInt(1, id2);
		ResultSet rs2 = ps.executeQuery();

		query = "UPDATE contract_delete_time SET "+""
				+ "name=?, date1=?, date2=?, time=?, gr=?, comment=?"+" WHERE id=?";
		PreparedStatement ps2 = con.prepareStatement(query);

		// Parameter 7 is the target id. The two dates are bound as strings formatted by
		// TimeUtils.formatDate.
		if (rs1.next()) {
			ps2.setString(1, rs1.getString(1));
			ps2.setString(2, TimeUtils.formatDate(rs1.getDate(2)));
			ps2.setString(3, TimeUtils.formatDate(rs1.getDate(3)));
			ps2.setString(4, rs1.getString(4));
			ps2.setString(5, rs1.getString(5));
			ps2.setString(6, rs1.getString(6));
			ps2.setInt(7, id2);
			ps2.executeUpdate();
		}
		rs1.close();

		// When one id has no row, one update does not run and the other matches no row, so neither
		// rule changes.
		if (rs2.next()) {
			ps2.setString(1, rs2.getString(1));
			ps2.setString(2, TimeUtils.formatDate(rs2.getDate(2)));
			ps2.setString(3, TimeUtils.formatDate(rs2.getDate(3)));
			ps2.setString(4, rs2.getString(4));
			ps2.setString(5, rs2.getString(5));
			ps2.setString(6, rs2.getString(6));
			ps2.setInt(7, id1);
			ps2.executeUpdate();
		}
		rs2.close();

		ps.close();
		ps2.close();

	}

}
