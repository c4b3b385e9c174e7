package seltevo.billing.server.contract.action;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.common.Utils;

/**
 * Adds or changes a rule of deleting contracts by their balance ("money") after "time" months, or days with
 * typePeriod=1 (kept in params beside the statuses).
 */
public class ActionUpdateDeleteMoney extends ActionUpdateDeleteTime {

	@Override
	protected String getTable() {
		return "contract_delete_money";
	}

	@Override
	protected String getParams() {
		String typePeriod = getParameter("typePeriod");
		// typePeriod becomes one more line, e.g. "statuses=1,2\ntypePeriod=1"; with blank statuses
		// the text starts with the newline.
		return super.getParams() + (Utils.notBlankString(typePeriod) ? "\ntypePeriod=" + typePeriod : "");
	}

	@Override
	protected String getExtraColumns() {
		// Leading comma and one placeholder, bound right after params.
		return ", money=?";
	}

	@Override
	protected int setExtraColumns(PreparedStatement ps, int index) throws SQLException {
		ps.setBigDecimal(index, getBigDecimalParameter("money", BigDecimal.ZERO));
		// Returns the next free placeholder index.
		return index + 1;
	}
}
