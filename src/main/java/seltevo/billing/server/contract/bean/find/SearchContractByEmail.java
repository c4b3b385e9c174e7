/*
 * Finds contracts by the e-mail in contract_parameter_3, joined on the contract id and matched on
 * cp3.email in the rule's regime. The condition comes after the shared contract filter and before
 * the limit and title filter. The search value goes to the inherited extractContracts along with
 * the query, not into the SQL text here.
 */
package seltevo.billing.server.contract.bean.find;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.TimeUtils;

public class SearchContractByEmail
    extends SearchContractModule
{
    @Override
    public String getName()
    {
        return "parameter_email";
    }

    @Override
    public List<Contract> findContracts(Connection con, SearchContract search, String param, Date date)
    {
        String sqlDate = TimeUtils.formatSQLDate(date);

        StringBuilder query = new StringBuilder(200);

        addContractSelectPart( query );

        query.append( " INNER JOIN contract_parameter_3 AS cp3 ON contract.id=cp3.cid WHERE" );

        addContractFilter(query, search, sqlDate);
        addWhereQuery(query, search.getRegime(), "cp3.email");

        //ограничение выборки и фильтр по названию
        addLimitAndTitleRegexpFilter(query, search);

        return extractContracts( con, query.toString(), param );
    }
}
