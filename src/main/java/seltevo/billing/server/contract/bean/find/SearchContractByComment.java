/*
 * Finds contracts by their comment column. It uses the shared select part and contract filter,
 * then a condition on comment in the rule's regime, then the limit and title filter. The raw value
 * is not put into the SQL here; it is passed with the finished query to the inherited
 * extractContracts.
 */
package seltevo.billing.server.contract.bean.find;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.TimeUtils;

/**
 * Поиск договора по комментарию.
 */
public class SearchContractByComment
    extends SearchContractModule
{
    @Override
    public String getName()
    {
        return "comment";
    }

    @Override
    public List<Contract> findContracts(Connection con, SearchContract search, String param, Date date)
    {
        String sqlDate = TimeUtils.formatSQLDate(date);

        StringBuilder query = new StringBuilder(200);

        addContractSelectPart( query );

        query.append( " WHERE " );

        addContractFilter(query, search, sqlDate);

        addWhereQuery(query, search.getRegime(), "comment");

        //ограничение выборки и фильтр по названию
        addLimitAndTitleRegexpFilter(query, search);

        return extractContracts( con, query.toString(), param );
    }
}
