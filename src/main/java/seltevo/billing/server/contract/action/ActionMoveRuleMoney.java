/*
 * Swaps the contents of two contract_delete_money rules while each keeps its own id, so the rules
 * trade places. The row read for id1 is written into id2, and the row read for id2 into id1.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;

public class ActionMoveRuleMoney extends ActionBase {

	@Override
	public void doAction() throws java.sql.SQLException, BGException {
		// If either id is missing, nothing is changed.
		int id1 = getIntParameter("id1", -1);
		int id2 = getIntParameter("id2", -1);

		if (id1 < 0 || id2 < 0) {
			return;
		}

		String query = "SELECT name, date1, date2, time, gr, comment, money FROM contract_delete_money WHERE id=?";
		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, id1);
		ResultSet rs1 = ps.executeQuery();
		// Both selects run before any update, so id2's row is queried before it is overwritten
		// with id1's values.
		ps = con.prepareStatement(query);
		ps.setInt(1, id2);
		ResultSet rs2 = ps.executeQuery();

		query = "UPDATE contract_delete_money SET name =?, date1 =?, date2=?, time=?, gr=?, comment=?,money=? WHERE id =?";
		PreparedStatement ps2 = con.prepareStatement(query);

		// Parameter 8 is the target id. Dates are bound as strings formatted by
		// TimeUtils.formatDate.
		if (rs1.next()) {
			ps2.setString(1, rs1.getString(1));
			ps2.setString(2, TimeUtils.formatDate(rs1.getDate(2)));
			ps2.setString(3, TimeUtils.formatDate(rs1.getDate(3)));
			ps2.setString(4, rs1.getString(4));
			ps2.setString(5, rs1.getString(5));
			ps2.setString(6, rs1.getString(6));
			ps2.setString(7, rs1.getString(7));
			ps2.setInt(8, id2);
			ps2.executeUpdate();
		}
		rs1.close();

		// If one id has no row, its result set is empty and the update aimed at it matches
		// nothing. For example, if id1 is missing, no update runs for it, and the update copying
		// id2 into id1 changes no row. So neither rule changes.
		if (rs2.next()) {
			ps2.setString(1, rs2.getString(1));
			ps2.setString(2, TimeUtils.formatDate(rs2.getDate(2)));
			ps2.setString(3, TimeUtils.formatDate(rs2.getDate(3)));
			ps2.setString(4, rs2.getString(4));
			ps2.setString(5, rs2.getString(5));
			ps2.setString(6, rs2.getString(6));
			ps2.setString(7, rs2.getString(7));
			ps2.setInt(8, id1);
			ps2.executeUpdate();
		}
		rs2.close();

		ps.close();
		ps2.close();

	}

}
