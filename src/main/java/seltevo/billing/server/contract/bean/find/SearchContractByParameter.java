/*
 * Finds contracts by the value of one text parameter. Rows of contract_parameter_type_1 are joined
 * only for the rule's parameter id, and cp1.val is matched in the rule's regime.
 */
package seltevo.billing.server.contract.bean.find;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.TimeUtils;

/**
 * Поиск договора по значению параметра.
 */
public class SearchContractByParameter
    extends SearchContractModule
{
    @Override
    public String getName()
    {
        return "parameter";
    }

    @Override
    public List<Contract> findContracts(Connection con, SearchContract search, String param, Date date)
    {
        String sqlDate = TimeUtils.formatSQLDate(date);

        StringBuilder query = new StringBuilder(200);

        addContractSelectPart( query );

        // With the pid test in the ON clause, pid 7 means only values of parameter 7 can match,
        // whatever other parameters a contract has.
        query.append( " INNER JOIN contract_parameter_type_1 AS cp1 ON contract.id=cp1.cid AND cp1.pid=" );
        query.append( search.getPid() );

        query.append( " WHERE " );

        addContractFilter(query, search, sqlDate);

        addWhereQuery(query, search.getRegime(), "cp1.val");

        //ограничение выборки и фильтр по названию
        addLimitAndTitleRegexpFilter(query, search);

        return extractContracts( con, query.toString(), param );
    }
}
