/*
 * Base for contract search strategies: each subclass reports a name and turns one search value
 * into matching contracts, assembling SQL text with the helpers here. The helpers expect a set
 * order. addContractFilter supplies the first condition after WHERE, since it adds no leading AND.
 * The AND-prefixed conditions from addWhereQuery and addDateFilter follow, and
 * addLimitAndTitleRegexpFilter comes last because its LIMIT ends the statement. extractContracts
 * then binds the value and maps the rows.
 */
package seltevo.billing.server.contract.bean.find;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;

public abstract class SearchContractModule
{
	/**
	 * Row cap appended as LIMIT, so a query finished with addLimitAndTitleRegexpFilter returns at
	 * most 10 contracts.
	 */
	protected static final int MAX_SELECT = 10;

	public abstract String getName();

	public abstract List<Contract> findContracts(Connection con, SearchContract search, String param, Date date);

	/**
	 * compareType 2 gives LIKE, 3 gives REGEXP and any other value plain equality. Each form adds
	 * exactly one placeholder, matching the single value extractContracts binds.
	 */
	protected void addWhereQuery(StringBuilder query, int compareType, String column)
	{
		query.append(" AND ");
		query.append(column);

		switch (compareType)
		{
			case 2:
				query.append(" LIKE ?");
				break;
			case 3:
				query.append(" REGEXP ?");
				break;
			default:
				query.append("=?");
		}
	}

	protected void addContractSelectPart(StringBuilder query)
	{
		query.append("SELECT DISTINCT contract.id, contract.title, contract.comment FROM contract ");
	}

	/**
	 * Binds param to placeholder 1 and reads id, title and comment from columns 1–3, the order
	 * addContractSelectPart selects them. On any exception the trace is printed and the contracts
	 * read so far are returned.
	 */
	protected List<Contract> extractContracts(Connection con, String query, String param)
	{
		List<Contract> result = new ArrayList<Contract>();
		try
		{
			PreparedStatement ps = con.prepareStatement(query.toString());
			ps.setString(1, param);

			ResultSet rs = ps.executeQuery();

			while (rs.next())
			{
				Contract contract = new Contract();
				contract.setId(rs.getInt(1));
				contract.setTitle(rs.getString(2));
				contract.setComment(rs.getString(3));

				result.add(contract);
			}
			rs.close();
			ps.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	protected void addContractFilter(StringBuilder query, SearchContract search, String sqlDate)
	{
		query.append(" contract.del=0 ");
		// Keeps only contracts whose period covers the date; a NULL date2 counts as still active.
		if (search.isContractPeriodCheck())
		{
			query.append(" AND contract.date1<='").append(sqlDate);
			query.append("' AND (contract.date2 IS NULL OR '").append(sqlDate).append("'<=contract.date2) ");
		}
		// Groups is a bit mask, and a contract passes when it shares at least one bit: mask 6
		// matches gr 2, 4 or 7 but not 1. A mask of 0 adds no filter.
		if (search.getGroups() != 0)
		{
			query.append(" AND contract.gr&").append(search.getGroups()).append(">0");
		}
	}

	protected void addDateFilter(StringBuilder query, String tableName, String sqlDate)
	{
		addDateFilter(query, tableName, sqlDate, "date1", "date2");
	}

	protected void addDateFilter(StringBuilder query, String tableName, String sqlDate, String dateField1, String dateField2)
	{
		String fullColumn1 = tableName + "." + dateField1;
		String fullColumn2 = tableName + "." + dateField2;

		// A NULL bound on either side is treated as open, so rows with no dates always pass.
		query.append(" AND (");
		query.append(fullColumn1).append(" IS NULL OR ").append(fullColumn1).append("<='").append(sqlDate).append("')");
		query.append(" AND (");
		query.append(fullColumn2).append(" IS NULL OR '").append(sqlDate).append("'<=").append(fullColumn2).append(")");
	}

	protected void addLimitAndTitleRegexpFilter(StringBuilder query, SearchContract search)
	{
		addContractTitleRegexpFilter(query, search);
		// LIMIT is appended after the title condition because it must close the statement.
		query.append(" LIMIT ").append(MAX_SELECT);
	}

	private void addContractTitleRegexpFilter(StringBuilder query, SearchContract search)
	{
		if (search.getPatternTitle() != null && !search.getPatternTitle().isEmpty())
		{
			query.append(" AND title REGEXP '").append(escapeStringLiteral(search.getPatternTitle())).append("' ");
		}
	}

	/**
	 * A backslash followed by any character is copied as a pair, so regex escapes such as \d
	 * survive. A lone trailing backslash is doubled, and each single quote is doubled, so a'b
	 * becomes a''b inside the quoted literal.
	 */
	private static String escapeStringLiteral(String value)
	{
		StringBuilder sb = new StringBuilder(value.length() + 8);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\')
			{
				if (i + 1 < value.length())
				{
					sb.append(c).append(value.charAt(++i));
				}
				else
				{
					sb.append("\\\\");
				}
			}
			else if (c == '\'')
			{
				sb.append("''");
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
