/*
 * Finds contracts by phone number through two module tables: the contract's client items, then the
 * numbers of each item. The item rows are filtered for the search date, and number.number is
 * matched in the rule's regime.
 */
package seltevo.billing.server.contract.bean.find;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.TimeUtils;

/**
 * Поиск договоров по номеру телефона
 */

public class SearchContractByPhone
extends SearchContractModule
{
	@Override
	public String getName()
	{
		return "phone";
	}

	@Override
	public List<Contract> findContracts(Connection con, SearchContract search, String param, Date date)
	{
		String sqlDate = TimeUtils.formatSQLDate(date);

		StringBuilder query = new StringBuilder(200);

		addContractSelectPart( query );

		// Both table names end with the module id, so mid 4 reads phone_client_item_4 and
		// phone_item_number_4.
		query.append( " INNER JOIN phone_client_item_" );
		query.append( search.getMid() );
		query.append( " AS item ON contract.id=item.cid " );

		//с таблицей номеров
			query.append( " INNER JOIN phone_item_number_" );
			query.append( search.getMid() );
			query.append( " AS number ON item.id=number.item_id " );

		//отбор по номеру
		query.append( " WHERE " );

		addContractFilter(query, search, sqlDate);
		addDateFilter(query, "item", sqlDate);

		addWhereQuery(query, search.getRegime(), "number.number");

		//ограничение выборки и фильтр по названию
		addLimitAndTitleRegexpFilter(query, search);

		return extractContracts( con, query.toString(), param );
	}
}
