/*
 * Finds contracts through the login table of module mid, matching either the login itself or one
 * of its aliases, after the shared contract filter and a date filter on the login rows.
 */
package seltevo.billing.server.contract.bean.find;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Поиск договоров по логину
 */
public class SearchContractByLogin
extends SearchContractModule
{
	@Override
	public String getName()
	{
		return "login";
	}

	@Override
	public List<Contract> findContracts(Connection con, SearchContract search, String param, Date date)
	{
		String sqlDate = TimeUtils.formatSQLDate(date);

		StringBuilder query = new StringBuilder(200);

		// A value that parses as a positive number is matched against login.login; anything else,
		// such as "abc", is matched against aliases, which needs the alias join below.
		boolean isLogin = Utils.parseLong( param ) > 0L;

		addContractSelectPart( query );

		// Table names carry the module id, so mid 3 reads user_login_3 and, for aliases,
		// user_alias_3.
		query.append( " INNER JOIN user_login_" );
		query.append( search.getMid() );
		query.append( " AS login ON contract.id=login.cid " );

		//только с таблицей аналогов
		if( !isLogin )
		{
			query.append( " INNER JOIN user_alias_" );
			query.append( search.getMid() );
			query.append( " AS alias ON login.id=alias.login_id " );
		}

		//отбор логина или аналога
		query.append( " WHERE " );

		addContractFilter(query, search, sqlDate);
		// The login rows are also filtered for the search date, through the login alias.
		addDateFilter(query, "login", sqlDate);

		if( isLogin )
		{
			addWhereQuery(query, search.getRegime(), "login.login");
		}
		else
		{
			addWhereQuery(query, search.getRegime(), "alias.login_alias");
		}

		//ограничение выборки и фильтр по названию
		addLimitAndTitleRegexpFilter(query, search);

		return extractContracts( con, query.toString(), param );
	}
}
