/*
 * Reads and writes tariff options in the tariff_option table, building on AbstractIdDao, whose
 * constructor receives the connection and the table name. The two list methods hand a WHERE
 * condition, the ordering column and any parameters to the inherited list; getFromRS maps a row to
 * an option and updateImpl inserts or updates one option. Id sets such as tariffs, contract
 * labels, dependencies and incompatible options are stored as strings made by Utils.toString and
 * read back with Utils.toIntegerSet.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;

/**
 * Список опций тарифа.
 */
public class TariffOptionDao
	extends AbstractIdDao<TariffOption>
{
	public TariffOptionDao(Connection con)
	{
		super(con, 0, "tariff_option");
	}

	/**
	 * Returns the options with the given ids ordered by title. A null or empty list returns an
	 * empty immutable list without querying, which also avoids an IN clause with nothing inside.
	 */
	public List<TariffOption> list(List<Integer> optionIds) throws Exception
	{
		if(optionIds == null || optionIds.isEmpty())
		{
			return Collections.emptyList();
		}

		return list("id IN ( " + Utils.toString(optionIds) +" )", "title");
	}

	/**
	 * Returns options valid on date, ordered by title; a NULL date1 or date2 leaves that side
	 * open, and the converted date is passed twice for the two placeholders.
	 */
	public List<TariffOption> list(Date date) throws Exception
	{
		java.sql.Date sqlDate = TimeUtils.convertDateToSqlDate(date);
		return list("(date1 IS NULL OR date1<=?) AND (date2 IS NULL OR ?<=date2)",
				"title", sqlDate, sqlDate);
	}

	/**
	 * Builds an option from one row. hideForWeb is read as a boolean and
	 * hideForWebContractGroupsMode as an int, so NULL in either gives false or 0.
	 */
	@Override
	protected TariffOption getFromRS(ResultSet rs) throws SQLException
	{
		return TariffOption.builder()
				.setId(rs.getInt("id"))
				.setTitle(rs.getString("title"))
				.setTariffIdSet(Utils.toIntegerSet(rs.getString("tariff_ids")))
				.setContractLabels(Utils.toIntegerSet(rs.getString("contract_labels")))
				.setComment(rs.getString("comment"))
				.setDescription(rs.getString("description"))
				.setConfig(rs.getString("config"))
				.setDateFrom(rs.getDate("date1"))
				.setDateTo(rs.getDate("date2"))
				.setDepends(Utils.toIntegerSet(rs.getString("depends")))
				.setIncompatible(Utils.toIntegerSet(rs.getString("incompatible")))
				.setHideForWeb(rs.getBoolean("hideForWeb"))
				.setHideForContractLabels(Utils.toIntegerSet(rs.getString("hide_for_web_contract_labels")))
				.setHideForContractGroupsMode(rs.getInt("hideForWebContractGroupsMode"))
				.build();
	}

	/**
	 * Writes one option: a positive id gives an UPDATE with the id bound as the 14th parameter,
	 * anything else an INSERT. Only the insert reads the new id back into the bean; an UPDATE
	 * whose id matches no row changes nothing and inserts nothing.
	 */
	@Override
	protected void updateImpl(TariffOption option) throws BGException, SQLException
	{
		boolean update = option.getId() > 0;

		// Both statements share this column list, so a column added here needs a matching set call
		// in the same position below.
		String query = (update ? "UPDATE " : "INSERT INTO ")+ tableName + " SET "
					+ "title=?"
					+ ", tariff_ids=?"
					+ ", contract_labels=?"
					+ ", comment=?"
					+ ", description=?"
					+ ", config=?"
					+ ", date1=?"
					+ ", date2=?"
					+ ", depends=?"
					+ ", incompatible=?"
					+ ", hideForWeb=?"
					+ ", hide_for_web_contract_labels=?"
					+ ", hideForWebContractGroupsMode=?"
					+ (update ? " WHERE id=?" : "");
		// Generated keys are requested for both kinds of statement but only read after an insert.
		try(PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
		{
			int index = 1;
			ps.setString(index++, option.getTitle());
			ps.setString(index++, Utils.toString(option.getTariffIdSet()));
			ps.setString(index++, Utils.toString(option.getContractLabels()));
			ps.setString(index++, option.getComment());
			ps.setString(index++, option.getDescription());
			ps.setString(index++, option.getConfig());
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(option.getDateFrom()));
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(option.getDateTo()));
			ps.setString(index++, Utils.toString(option.getDepends()));
			ps.setString(index++, Utils.toString(option.getIncompatible()));
			ps.setBoolean(index++, option.isHideForWeb());
			ps.setString(index++, Utils.toString(option.getHideForContractLabels()));
			ps.setInt(index++, option.getHideForContractGroupsMode());
			if(update) {
				ps.setInt(index++, option.getId());
			}
			ps.executeUpdate();
			if(option.getId() <= 0) {
				option.setId(ServerUtils.lastInsertId(ps));
			}
		}
	}
}
