/*
 * Finds contracts by their id column, using the same steps as the other modules: shared select
 * part, contract filter for the date, a regime-based condition, then the limit and title filter.
 * The query then goes to the inherited extractContracts, which also receives the raw value.
 */
package seltevo.billing.server.contract.bean.find;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.TimeUtils;

/**
 * Поиск договора по идентификатору.
 */
public class SearchContractById
extends SearchContractModule
{
	@Override
	public String getName()
	{
		return "cid";
	}

	@Override
	public List<Contract> findContracts(Connection con, SearchContract search, String param, Date date)
	{
		String sqlDate = TimeUtils.formatSQLDate(date);

		StringBuilder query = new StringBuilder(200);

		addContractSelectPart( query );

		query.append( " WHERE " );

		addContractFilter(query, search, sqlDate);

		addWhereQuery(query, search.getRegime(), "id");

		//ограничение выборки и фильтр по названию
		addLimitAndTitleRegexpFilter(query, search);

		return extractContracts( con, query.toString(), param );
	}
}
