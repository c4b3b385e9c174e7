/*
 * Returns one page of the client web query log for a period, filtered by a query substring and an
 * optional list of contract ids. Reads go through conSlave, the connection chosen by the
 * MODE_SLAVE annotation. The table web_query_log_MMyyyy is preferred, with contract and module
 * titles joined in. If it is missing, the month table named by ServerUtils is read instead, which
 * already holds the title columns. A COUNT with the same filter then gives the total shown in the
 * page attributes.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.ActionConType;
import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

/**
 * Получение журнала запросов клиентов в Web.
 * contracts - список id договоров
 */
@ActionConType(ActionConType.MODE_SLAVE)
public class ActionWebQueryLogTable
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        Period period = getPeriod();
        String cidList = getParameter( "contracts" );
        // The filter is wrapped in % for a contains match. An empty filter gives "%%", which
        // matches any non-null query.
        String queryFilter = "%" + getParameter( "query_filter", "" ) + "%";

        StringBuffer filterString = new StringBuffer();

        // The dates are written into the SQL as literals. The upper bound is the day after dateTo
        // and is exclusive, so all of dateTo is included. For a period of the 1st to the 31st,
        // this selects dtime from the 1st up to, but not including, the 1st of the next month.
        filterString.append( " WHERE dtime>='" );
        filterString.append( TimeUtils.formatSQLDate( period.getDateFrom() ) );
        filterString.append( "' AND dtime<'" );
        filterString.append( TimeUtils
                .formatSQLDate( TimeUtils.getNextDay( TimeUtils.convertDateToCalendar( period.getDateTo() ) ) ) );
        filterString.append( "' " );
        // This LIKE is the only placeholder in filterString, so it is always parameter 1. In the
        // page queries, LIMIT and OFFSET are parameters 2 and 3.
        filterString.append( " AND query LIKE ?" );

        if( Utils.notEmptyString( cidList ) )
        {
            // в запрос попадают только числовые id
            List<Integer> cids = Utils.toIntegerList( cidList );
            // Example: "5, 7" appends " AND cid IN ( 5,7 ) ".
            filterString.append( " AND cid IN ( " );
            for( int i = 0; i < cids.size(); i++ )
            {
                if( i > 0 )
                {
                    filterString.append( "," );
                }
                filterString.append( cids.get( i ) );
            }
            filterString.append( " ) " );
        }

        Page page = getPage();

        Element table = createElement( rootNode, "table" );
        Element data = createElement( table, "data" );

        // Both table names come only from dateFrom, so a period that spans months reads only the
        // first month's table.
        String tableName = "web_query_log_" + TimeUtils.format( period.getDateFrom(), "MMyyyy" );
        String monthTableName = ServerUtils.getMonthTableName( "web_query_log", period.getDateFrom() );

        // запрос делается из первой таблицы,
        // если такая таблица отсутствует, то из второй таблицы.
        boolean ok = false;
        ResultSet rs = null;
        PreparedStatement ps = null;

        if( ServerUtils.tableExists( conSlave, tableName ) )
        {
            StringBuffer query = new StringBuffer();
            query.setLength( 0 );
            query.append( "SELECT log.dtime, contract.title, log.ip, " );
            query.append( "module.title, log.query " );
            query.append( "FROM " );
            query.append( tableName );
            query.append( " AS log " );
            query.append( " LEFT JOIN contract ON log.cid=contract.id " );
            query.append( " LEFT JOIN module ON log.mid=module.id " );
            query.append( filterString );
            query.append( " ORDER BY dtime " );
            query.append( " LIMIT ? OFFSET ?" );

            ps = conSlave.prepareStatement( query.toString() );
            ps.setString( 1, queryFilter );
            ps.setInt( 2, page.getPageSize() );
            // The offset is (pageIndex - 1) * pageSize, so page 3 of 25 skips 50 rows, which makes
            // the page index 1-based.
            ps.setInt( 3, (page.getPageIndex() - 1) * page.getPageSize() );

            rs = ps.executeQuery();

            ok = true;
        }
        else if( ServerUtils.tableExists( conSlave, monthTableName ) )
        {
            StringBuffer query = new StringBuffer();
            query.setLength( 0 );
            query.append( "SELECT dtime, c_title, ip, " );
            query.append( "m_title, query " );
            query.append( "FROM " );
            query.append( monthTableName );
            query.append( " " );
            query.append( filterString );
            query.append( " ORDER BY dtime " );
            query.append( " LIMIT ? OFFSET ?" );

            ps = conSlave.prepareStatement( query.toString() );
            ps.setString( 1, queryFilter );
            ps.setInt( 2, page.getPageSize() );
            ps.setInt( 3, (page.getPageIndex() - 1) * page.getPageSize() );

            rs = ps.executeQuery();

            ok = true;
            // tableName is reassigned so that the count below reads the same table as the page
            // query.
            tableName = monthTableName;
        }

        // If neither table exists, the table element stays empty and gets no page attributes.
        if( ok )
        {
            while( rs.next() )
            {
                Element row = createElement( data, "row" );

                String requestQuery = getStringValue( rs.getString( 5 ), "" );

                row.setAttribute( "dtime", TimeUtils.formatFullDate( rs.getTimestamp( 1 ) ) );
                row.setAttribute( "contract", getStringValue( rs.getString( 2 ), "" ) );
                row.setAttribute( "ip", rs.getString( 3 ) );
                // A row whose module is not found shows "???", and a missing contract shows an
                // empty string.
                row.setAttribute( "module", getStringValue( rs.getString( 4 ), "???" ) );
                // Newlines in a stored query are replaced with "; " so that each row fits on one
                // line.
                row.setAttribute( "query", requestQuery.replaceAll( "\n", "; " ) );
            }

            rs.close();
            ps.close();

            // The count reuses filterString without ORDER BY or LIMIT, so the LIKE value is again
            // bound at index 1.
            StringBuffer query = new StringBuffer( 400 );
            query.append( "SELECT COUNT(*) FROM " );
            query.append( tableName );
            query.append( filterString );

            int records = 0;
            ps = conSlave.prepareStatement( query.toString() );
            ps.setString( 1, queryFilter );
            rs = ps.executeQuery();
            if( rs.next() )
            {
                records = rs.getInt( 1 );
            }

            ps.close();

            page.setRecordCount( records );
            table.setAttribute( "allRecord", String.valueOf( records ) );
            setPageAttribute( table, page );
        }
    }

    /**
     * Returns defaultValue when value is null. Otherwise it returns value unchanged, including an
     * empty string.
     */
    protected String getStringValue( String value, String defaultValue )
    {
        return value != null ? value : defaultValue;
    }
}
