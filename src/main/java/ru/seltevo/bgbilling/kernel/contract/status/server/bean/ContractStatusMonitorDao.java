/*
 * Builds and runs the contract status monitor report as SQL for a MySQL-style database.
 * createBalanceDump rebuilds a persistent helper table that holds each contract's latest balance
 * month up to the current month. contractSearch joins that table to pick the contract_balance row
 * used for the saldo, adds optional joins and filters from its arguments, and maps each row
 * through getFromRS into a MonitorStatusResult. A search therefore reflects the last dump taken on
 * the database, not the moment of the search. Paging uses SQL_CALC_FOUND_ROWS, and the total is
 * read back on the same connection.
 */
package ru.seltevo.bgbilling.kernel.contract.status.server.bean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.MonitorStatusResult;
import ru.seltevo.bgbilling.kernel.contract.status.server.StatusCache;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Формирование отчета по статусам договоров.
 */
public class ContractStatusMonitorDao extends AbstractDao<MonitorStatusResult>
{
    /**
     * Helper table that createBalanceDump drops and recreates, and that contractSearch left-joins
     * as last_balance.
     */
    protected static final String BALANCE_DUMP_TABLE = "contract_status_balance_dump";

    /**
     * Accepts only comma-separated column names made of word characters and dots, each optionally
     * followed by asc or desc in any case. So "contract.title desc, saldo" matches, while text
     * with parentheses, quotes or semicolons does not, and then no ORDER BY is added.
     */
    private static final Pattern SORT_PATTERN = Pattern.compile(
            "\\s*[\\w.]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(?i:asc|desc))?)*\\s*" );

    /**
     * Normalises a comma-separated id string for an SQL IN list. Each non-empty trimmed item is
     * parsed with Integer.parseInt and re-joined, so " 3, 5,,7 " becomes "3,5,7", and a
     * non-numeric item throws NumberFormatException. Null gives the literal null, so "IN (null)"
     * matches no rows; a string of only commas or spaces gives an empty result.
     */
    private static String toIdList( String value )
    {
        if( value == null )
        {
            return "null";
        }
        final StringBuilder result = new StringBuilder();
        for( String item : value.split( "," ) )
        {
            final String trimmed = item.trim();
            if( trimmed.length() > 0 )
            {
                if( result.length() > 0 )
                {
                    result.append( "," );
                }
                result.append( Integer.parseInt( trimmed ) );
            }
        }
        return result.toString();
    }

    public ContractStatusMonitorDao( Connection con )
    {
        super( con, 0, "contract_status" );
    }

    /**
     * Replaces the dump table with one row per contract: the latest year and month in
     * contract_balance that is not after the current month. Months are packed as yy*12+(mm-1) so
     * that MAX works on one number, then unpacked. For year 10 month 3 the key is 122, giving
     * 122%12+1 = 3 and FLOOR(122/12) = 10. The WHERE compares yy*12+mm with the current
     * year*12+month, which is the same ordering shifted by one. Returns a fresh calendar for the
     * current moment.
     */
    public Calendar createBalanceDump() throws BGException
    {
        final String query;
        try
        {
            final Statement st = con.createStatement();
            // Dropping first lets the CREATE ... SELECT below succeed when it is run again.
            st.executeUpdate( "DROP TABLE IF EXISTS " + BALANCE_DUMP_TABLE );
            st.close();

            query = "CREATE TABLE " + BALANCE_DUMP_TABLE + "( UNIQUE(cid) ) SELECT cid, MAX(yy*12+(mm-1))%12 + 1 AS mm,FLOOR(MAX(yy*12+(mm-1)) / 12) AS yy FROM contract_balance WHERE ((yy*12) + mm)<=((?*12) + ?) GROUP BY cid";

            PreparedStatement ps = con.prepareStatement( query );
            final Calendar calendar = TimeUtils.convertDateToCalendar( new Date() );
            ps.setInt( 1, calendar.get( Calendar.YEAR ) );
            // Calendar months are zero-based, hence the +1 to match contract_balance.mm.
            ps.setInt( 2, calendar.get( Calendar.MONTH ) + 1 );
            ps.executeUpdate();
            ps.close();
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }

        return new GregorianCalendar();
    }

    /**
     * 1	saldoShowMode
     * 2	saldoAccountMonths
     * 3	serviceAccountMaxValue
     * 4	serviceAccountMaxServices;
     * 5	status
     * 6	mode
     * 7	subContract
     * 8	balanceLimit
     * 9	balancePrevLimit
     * 10	statusPeriod
     * 11	statusPeriodUnit
     * 12	label
     * 13   notLabel
     * <p>
     * 14	saldoFrom
     * 15	saldoTo
     * 16	saldoAcconuntsMore
     * <p>
     * sort
     */
    public SearchResult<MonitorStatusResult> contractSearch( int saldoShowMode, int saldoAccountMonths,
                                                             float serviceAccountMaxValue, String serviceAccountMaxServices,
                                                             String status, int mode, int subContract, int balanceLimit, int balancePrevLimit,
                                                             int statusPeriod, String statusPeriodUnit, Set<Integer> label, Set<Integer> notLabel,
                                                             String saldoFrom, String saldoTo, BigDecimal saldoAcconuntsMore, String sort, Page page )
            throws BGException
    {
        // Only saldoFrom, saldoTo and serviceAccountMaxValue are bound as parameters. Every other
        // argument is written into the SQL text as a number, as a sort string checked by
        // SORT_PATTERN, as an id list from toIdList, or as label sets.
        final StringBuilder query = new StringBuilder();

        query.append( "SELECT SQL_CALC_FOUND_ROWS "
                              + "contract.id, contract.title, contract.comment, contract.status, contract_status.date1, " );

        // In saldoShowMode 1, a contract whose dumped balance month is the current month shows
        // summa1+summa2 only, and an older month shows summa1+summa2-summa3-summa4. Mode 2 always
        // shows the full difference, and a missing balance row gives 0. getFromRS reads saldo at
        // position 6 and date2 at position 7.
        if( saldoShowMode == 1 )
        {
            final Calendar now = new GregorianCalendar();
            final int yy = now.get( Calendar.YEAR );
            final int mm = now.get( Calendar.MONTH ) + 1;

            query.append( "IF(" );
            query.append( "last_balance.yy=" + yy + " AND last_balance.mm=" + mm + "," );
            query.append( "IFNULL(balance.summa1 + balance.summa2, 0)," );
            query.append( "IFNULL(balance.summa1 + balance.summa2 - balance.summa3 - balance.summa4, 0)" );
            query.append( " ) AS saldo" );
        }
        else if( saldoShowMode == 2 )
        {
            query.append( "IFNULL(balance.summa1 + balance.summa2 - balance.summa3 - balance.summa4, 0)" );
            query.append( " AS saldo" );
        }

        query.append( ", contract_status.date2" );
        if( saldoAccountMonths > 0 )
        {
            // accounts is the negated total of summa3+summa4 over the balance2 rows joined below,
            // so it only makes sense with that join and the GROUP BY.
            query.append( ", IFNULL(-SUM(balance2.summa3+balance2.summa4),0) as accounts " );
        }

        query.append( " FROM contract LEFT JOIN " );
        query.append( BALANCE_DUMP_TABLE );
        query.append( " AS last_balance ON contract.id=last_balance.cid " );

        query.append( " LEFT JOIN contract_balance AS balance" );
        query.append( " ON contract.id=balance.cid AND balance.yy=last_balance.yy AND balance.mm=last_balance.mm" );

        query.append( " LEFT JOIN contract_status " );
        query.append( " ON contract.id=contract_status.cid AND contract_status.date1<=CURDATE()" );
        query.append( " AND (contract_status.date2 IS NULL OR contract_status.date2>=CURDATE())" );

        // Builds an OR of month ranges that covers saldoAccountMonths months, ending with the
        // previous month. Example with 5 months and previous month 2 of year Y: the first clause
        // takes yy=Y with mm in (-3,2], that is months 1 and 2. That leaves 3 months, years is 0,
        // and the rest clause takes yy=Y-1 with mm>9, that is months 10 to 12. With 14 months the
        // same start leaves 12, which becomes all of year Y-1.
        if( saldoAccountMonths > 0 )
        {
            int months = saldoAccountMonths;

            // "1=0" lets every range clause below start with OR.
            query.append( " LEFT JOIN contract_balance AS balance2 ON contract.id=balance2.cid AND (1=0" );

            Calendar now = new GregorianCalendar();
            // Stepping back one month leaves the current, unfinished month out of the range.
            now.add( Calendar.MONTH, -1 );
            now.set( Calendar.DAY_OF_MONTH, 1 );
            int yy = now.get( Calendar.YEAR );
            int mm = now.get( Calendar.MONTH ) + 1;

            // Месяцы текущего года (начиная с прошлого месяца)
            query.append( " OR (balance2.yy=" );
            query.append( yy );
            query.append( " AND balance2.mm<=" );
            query.append( mm );
            query.append( " AND balance2.mm>" );
            query.append( mm - months );
            query.append( ")" );
            // Месяцы текущего года уже обработаны
            months -= mm;

            // Теперь обрабатываем остальные месяцы
            while( months > 0 )
            {
                // Лет полностью
                int years = months / 12;
                if( years > 0 )
                {
                    query.append( " OR (balance2.yy<" );
                    query.append( yy );
                    query.append( " AND balance2.yy>=" );
                    query.append( yy - years );
                    query.append( ")" );
                }
                // Остаток месяцев от полных лет
                int monthsRest = months % 12;
                if( monthsRest > 0 )
                {
                    query.append( " OR (balance2.yy=" );
                    query.append( yy - years - 1 );
                    query.append( " AND balance2.mm>" );
                    query.append( 12 - monthsRest );
                    query.append( ")" );
                }
                // Because of this break the body runs at most once, so the full years and the
                // leftover months are both emitted in a single pass.
                break;
            }

            query.append( ") " );
        }

        // A negative serviceAccountMaxValue turns this filter off. Otherwise the per-contract sum
        // of contract_account over the listed services is joined, for the last two months counting
        // the current one, and is capped in HAVING.
        if( serviceAccountMaxValue >= 0 )
        {
            query.append( " LEFT JOIN ( SELECT contract_account.cid, SUM(contract_account.summa) AS summa FROM contract_account" );
            query.append( " WHERE contract_account.sid IN (" ).append( toIdList( serviceAccountMaxServices ) ).append( ")" );

            query.append( " AND (1=0 " );

            Calendar now = new GregorianCalendar();
            now.set( Calendar.DAY_OF_MONTH, 1 );
            int yy = now.get( Calendar.YEAR );
            int mm = now.get( Calendar.MONTH ) + 1;

            //Проверка наличия счетов за последние 2 месяца (учитывая текущий)
            int months = 2;
            // In month 5 the first pass emits yy=Y AND mm>3 (months 4 and 5), and months becomes
            // -3, which ends the loop. In month 1 it emits all of year Y, months becomes 1, and
            // the second pass emits yy=Y-1 AND mm>11. In month 2 the whole of year Y covers both
            // months and months reaches 0.
            while( months > 0 )
            {
                if( mm > months )
                {
                    query.append( " OR (contract_account.yy=" ).append( yy );
                    query.append( " AND contract_account.mm>" ).append( mm - months ).append( ") " );
                }
                else
                {
                    query.append( " OR contract_account.yy=" ).append( yy ).append( " " );
                }
                months -= mm;
                yy--;
                mm = 12;
            }

            query.append( ") GROUP BY contract_account.cid ) AS contract_account ON contract.id=contract_account.cid" );
        }

        if( Utils.notBlankString( status ) )
        {
            // Status ids go through toIdList, so a non-numeric entry fails with
            // NumberFormatException before any SQL runs.
            query.append( " WHERE contract.status IN (" ).append( toIdList( status ) ).append( " ) " );
        }
        else
        {
            // "WHERE true" lets every later condition start with AND.
            query.append( " WHERE true" );
        }

        // A negative mode skips the contract.mode filter.
        if( mode >= 0 )
        {
            query.append( " AND contract.mode=" ).append( mode );
        }

        // subContract 1 adds sub-contracts with sub_mode 1 to the top-level contracts (scid<=0).
        // Any other value keeps only top-level contracts.
        if( subContract == 1 )
        {
            query.append( " AND (contract.scid<=0 OR (contract.scid>0 AND contract.sub_mode=1) ) " );
        }
        else
        {
            query.append( " AND contract.scid<=0 " );
        }

        query.append( " AND contract.del=0 " );
        query.append( " AND (contract.date2 IS NULL OR contract.date2>=CURDATE()) " );

        // Compares the balance row chosen through the dump table. A contract with no such row has
        // NULL sums, so the comparison is not true and the contract is dropped.
        if( balanceLimit > 0 )
        {
            query.append( "AND (balance.summa1+balance.summa2-balance.summa3-balance.summa4)<contract.closesumma " );
        }

        // For a balance row of the current month only summa1 is compared with closesumma. For an
        // older row the full difference is compared.
        if( balancePrevLimit > 0 )
        {
            Calendar now = new GregorianCalendar();
            now.set( Calendar.DAY_OF_MONTH, 1 );
            int yy = now.get( Calendar.YEAR );
            int mm = now.get( Calendar.MONTH ) + 1;

            query.append( "AND ((balance.mm=" + mm + " AND balance.yy=" + yy );
            query.append( " AND (balance.summa1)<contract.closesumma)" );
            query.append( " OR ((balance.mm!=" + mm + " OR balance.yy!=" + yy );
            query.append( ") AND (balance.summa1+balance.summa2-balance.summa3-balance.summa4)<contract.closesumma)) " );
        }

        if( statusPeriod > 0 )
        {
            // statusPeriodUnit must be non-null here. "day" selects days and any other value
            // selects months; the filter keeps contracts whose current status period began at
            // least that long ago.
            query.append( " AND contract_status.date1<=DATE_SUB(CURDATE(), INTERVAL " );
            query.append( statusPeriod );

            if( statusPeriodUnit.equals( "day" ) )
            {
                query.append( " DAY) " );
            }
            else
            {
                query.append( " MONTH) " );
            }
        }

        if( label != null && !label.isEmpty() )
        {
            // Keeps only contracts linked to at least one of the given labels, while the notLabel
            // block below removes contracts linked to any of its labels.
            query.append(
                    " AND contract.id IN ( SELECT contract_id FROM contract_label_link WHERE label_id IN ( " + Utils.toString( label ) + " ) )" );
        }

        if( notLabel != null && !notLabel.isEmpty() )
        {
            query.append( " AND contract.id NOT IN " +
                                  "( SELECT contract_id FROM contract_label_link WHERE label_id IN ( " + Utils.toString( notLabel ) + " ) )" );
        }

        // The balance2 join gives several rows per contract. They are collapsed here so that
        // the aggregates work and each contract appears once.
        if( saldoAccountMonths > 0 || serviceAccountMaxValue >= 0 )
        {
            query.append( " GROUP BY contract.id " );
        }

        // "HAVING 1>0" lets the filters below start with AND. They use HAVING so the saldo and
        // accounts aliases and the aggregates can be referenced.
        query.append( " HAVING 1>0" );

        // Сумма
        if( Utils.notBlankString( saldoFrom ) )
        {
            query.append( " AND saldo>=?" );
        }
        if( Utils.notBlankString( saldoTo ) )
        {
            query.append( " AND saldo<=?" );
        }

        if( saldoAccountMonths > 0 )
        {
            // saldoAcconuntsMore must be non-null whenever saldoAccountMonths is positive.
            // toPlainString writes it without an exponent, so 1E+3 goes into the SQL as 1000.
            query.append( " AND saldo < accounts - " ).append( saldoAcconuntsMore.toPlainString() );
        }

        if( serviceAccountMaxValue >= 0 )
        {
            query.append( " AND IFNULL(MAX(contract_account.summa),0)<=? " );
        }

        // Сортировка
        if( Utils.notBlankString( sort ) && SORT_PATTERN.matcher( sort ).matches() )
        {
            // A sort string that fails SORT_PATTERN is dropped without error, and rows then come
            // in database order.
            query.append( " ORDER BY " ).append( sort );
        }

        // Ограничение
        if( page != null )
        {
            query.append( page.sqlLimit() );
        }

        if( getLogger().isDebugEnabled() )
        {
            getLogger().debug( query.toString() );
        }

        List<MonitorStatusResult> res = null;

        try
        {
            final PreparedStatement ps = con.prepareStatement( query.toString(), Statement.RETURN_GENERATED_KEYS );

            // Placeholders are bound in the order they were appended: saldoFrom, saldoTo, then
            // serviceAccountMaxValue. Any change to that order above must be mirrored here, and
            // the saldo bounds are sent as trimmed strings.
            int index = 1;
            if( Utils.notBlankString( saldoFrom ) )
            {
                ps.setString( index++, saldoFrom.trim() );
            }
            if( Utils.notBlankString( saldoTo ) )
            {
                ps.setString( index++, saldoTo.trim() );
            }
            if( serviceAccountMaxValue >= 0 )
            {
                ps.setFloat( index++, serviceAccountMaxValue );
            }

            final ResultSet rs = ps.executeQuery();

            res = getListFromRS( rs );

            rs.close();
            ps.close();

            if( page != null )
            {
                // The SQL_CALC_FOUND_ROWS total belongs to the connection and ignores LIMIT, so it
                // is read right after the query on the same con.
                page.setRecordCount( ServerUtils.foundRows( con ) );
            }

            ps.close();
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }

        SearchResult<MonitorStatusResult> result = new SearchResult<>();

        result.setList( res );
        result.setPage( page );

        return result;
    }

    /**
     * Updating a report row does nothing.
     */
    @Override
    protected void updateImpl( MonitorStatusResult monitorStatusResult ) throws BGException, SQLException
    {
    }

    /**
     * Reads columns by position, so the SELECT list order matters. The status code is turned into
     * its title through StatusCache, and a NULL saldo reads as 0 through getDouble. The accounts
     * column is not read.
     */
    @Override
    protected MonitorStatusResult getFromRS( ResultSet rs ) throws SQLException, BGException
    {
        final MonitorStatusResult result = new MonitorStatusResult();
        result.setContractId( rs.getInt( 1 ) );
        result.setContractTitle( rs.getString( 2 ) );
        result.setContractComment( rs.getString( 3 ) );
        result.setStatus( StatusCache.getInstance().getStatusTitle( rs.getInt( 4 ) ) );
        result.setStatusDate( TimeUtils.formatDate( rs.getDate( 5 ) ) );
        result.setSaldo( Utils.formatCost( BigDecimal.valueOf( rs.getDouble( 6 ) ) ) );
        result.setStatusDateTo( TimeUtils.formatDate( rs.getDate( 7 ) ) );

        return result;
    }

}
