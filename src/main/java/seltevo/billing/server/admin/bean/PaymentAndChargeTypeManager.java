/*
 * Wraps PaymentTypeDao and ChargeTypeDao, which share the constructor's connection, and turns
 * their BGException into a printed stack trace plus an empty list or empty title. A few methods
 * query the payment and charge type tables directly with SQL. The single-argument list methods fix
 * the type to TYPE_LEAF.
 */
package seltevo.billing.server.admin.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentTypeDao;
import ru.seltevo.common.model.IdTitle;

/**
 * Управление видами зачислений и списаний
 */
@Deprecated
public class PaymentAndChargeTypeManager
{
	private Connection con;

	PaymentTypeDao paymentTypeDao;

	ChargeTypeDao chargeTypeDao;

	public static final int FLAG_EDITABLE = 0;

	public static final int FLAG_NOTEDITABLE = 1;

	public static final int TYPE_BRANCH = 1;

	public static final int TYPE_LEAF = 0;

	public PaymentAndChargeTypeManager(Connection con)
	{
		this.con = con;
		this.paymentTypeDao = new PaymentTypeDao(con);
		this.chargeTypeDao = new ChargeTypeDao(con);
	}

	/**
	 * A mode of FLAG_EDITABLE (0) reads contract_payment_types and any other value reads
	 * contract_charge_types. Returns a map of id to title, both as strings.
	 */
	protected Map<String, String> getPaymentOrChargeTypes(int mode)
			throws SQLException
	{
		Map<String, String> result = new HashMap<String, String>();

		String tableName = (mode == FLAG_EDITABLE) ? "contract_payment_types"
				: "contract_charge_types";
		PreparedStatement ps = con.prepareStatement("SELECT id, title FROM "
				+ tableName);
		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			result.put(rs.getString(1), rs.getString(2));
		}

		rs.close();
		ps.close();

		return result;
	}

	/**
	 * Asks the DAO only for TYPE_LEAF entries and copies them into an IdTitle list, which compiles
	 * because ChargeType is a subtype of IdTitle.
	 */
	public List<IdTitle> getChargeTypes(Integer flags)
			throws SQLException
	{
		List<IdTitle> list = new ArrayList<IdTitle>();
		list.addAll(getChargeTypes(flags, TYPE_LEAF));

		return list;
	}

	/**
	 * On BGException this returns a fresh empty list, so callers cannot tell a failure from no
	 * matches.
	 */
	public List<ChargeType> getChargeTypes(Integer flags, Integer type)
	{
		try {
			return chargeTypeDao.list(flags, type, false);
		} catch (BGException e) {
			e.printStackTrace();
			return new ArrayList<ChargeType>();
		}
	}

	public List<IdTitle> getPaymentTypes(Integer flags)
			throws SQLException
	{
		List<IdTitle> list = new ArrayList<IdTitle>();
		list.addAll(getPaymentTypes(flags, TYPE_LEAF));

		return list;
	}

	/**
	 * Same rule as the charge variant: a BGException gives an empty list.
	 */
	public List<PaymentType> getPaymentTypes(Integer flags, Integer type)
			throws SQLException
	{
		try {
			return paymentTypeDao.list(flags, type);
		} catch (BGException e) {
			e.printStackTrace();
			return new ArrayList<PaymentType>();
		}
	}

	/**
	 * A BGException from the lookup gives "" instead of a title.
	 */
	public String getChargeTitleById(int chid)
	{
		try {
			return chargeTypeDao.get(chid).getTitle();
		} catch (BGException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Kept as an alias that only delegates to getChargeTitleById.
	 */
	@Deprecated
	public String getChargeTitleByID(int chid)
			throws SQLException
	{
		return getChargeTitleById(chid);
	}

	public String getPaymentTitleById(int pid)
			throws SQLException
	{
		try {
			return paymentTypeDao.get(pid).getTitle();
		} catch (BGException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Alias that delegates to getPaymentTitleById.
	 */
	@Deprecated
	public String getPaymentTitleByID(int pid)
			throws SQLException
	{
		return getPaymentTitleById(pid);
	}

	/**
	 * Проверяет, существует ли тип платежа с указанным кодом.
	 */
	public boolean isPaymentTypeExists(int id)
	{
		// Stays false when no row matches or when the query throws, so an SQL error reads as "does
		// not exist".
		boolean result = false;
		try {
			PreparedStatement ps = con.prepareStatement("SELECT id"
					+ " FROM contract_payment_types"
					+ " WHERE id=" + id);
			ResultSet rs = ps.executeQuery();

			if (rs.next()) {
				result = true;
			}

			rs.close();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

}
