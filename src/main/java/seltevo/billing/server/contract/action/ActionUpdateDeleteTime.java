package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Adds ("id"=new) or changes a rule of deleting contracts closed more than "time" months ago (RuleEditor). The
 * chosen statuses are kept in params as the line statuses=..., as ContractCleaner and ActionGetRuleTime read them.
 */
public class ActionUpdateDeleteTime extends ActionBase {

	@Override
	public void doAction() throws SQLException, BGException {
		String id = getParameter("id", "new");
		// Any id other than "new" updates the row with that id.
		boolean insert = "new".equals(id);
		// Both forms use MySQL's SET syntax, so one column list serves insert and update; extra
		// columns follow params and the id comes last.
		String query = (insert ? "INSERT INTO " : "UPDATE ") + getTable() + " SET name=?, gr=?, date1=?, date2=?, time=?, comment=?, params=?"
			+ getExtraColumns() + (insert ? "" : " WHERE id=?");
		try (PreparedStatement ps = con.prepareStatement(query)) {
			// index counts placeholders so subclasses can add columns after params; with money,
			// for example, money is 8 and the id 9.
			int index = 1;
			ps.setString(index++, getParameter("name", ""));
			ps.setLong(index++, Utils.parseLong(getParameter("gr", "0")));
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(getDateParameter("date1")));
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(getDateParameter("date2")));
			ps.setInt(index++, getIntParameter("time", 0));
			ps.setString(index++, getParameter("comment", ""));
			ps.setString(index++, getParams());
			index = setExtraColumns(ps, index);
			if (!insert) {
				ps.setInt(index, Utils.parseInt(id));
			}
			ps.executeUpdate();
		}
	}

	protected String getTable() {
		return "contract_delete_time";
	}

	/** Lines key=value; a key without a value is left out, since the readers need both. */
	protected String getParams() {
		return Utils.notBlankString(getParameter("statuses")) ? "statuses=" + getParameter("statuses") : "";
	}

	/**
	 * The fragment here and the bindings in setExtraColumns must agree in number.
	 */
	protected String getExtraColumns() {
		return "";
	}

	protected int setExtraColumns(PreparedStatement ps, int index) throws SQLException {
		return index;
	}
}
