package ru.seltevo.bgbilling.kernel.admin.errorlog.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.PeriodicProcessErrorMessage;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * The journal of periodic process errors (table periodic_process_error), read by month.
 */
public class PeriodicErrorManager
{
    private final Connection con;

    public PeriodicErrorManager( Connection con )
    {
        this.con = con;
    }

    /**
     * Errors of the month of the given date, within the result's period when it has one, whose message
     * contains the given text when it is not empty; newest first, a page at a time.
     */
    public void getErrors( SearchResult<PeriodicProcessErrorMessage> result, Date month, String contains )
        throws BGException
    {
        Date from = TimeUtils.getStartMonth( month );
        Date to = TimeUtils.getNextDay( TimeUtils.getEndMonth( month ) );
        Period period = result.getPeriod();
        if( period != null && period.getDateFrom() != null && period.getDateFrom().after( from ) )
        {
            from = TimeUtils.clear_HOUR_MIN_MIL_SEC( period.getDateFrom() );
        }
        if( period != null && period.getDateTo() != null )
        {
            Date periodTo = TimeUtils.getNextDay( TimeUtils.clear_HOUR_MIN_MIL_SEC( period.getDateTo() ) );
            if( periodTo.before( to ) )
            {
                to = periodTo;
            }
        }
        boolean filter = Utils.notBlankString( contains );
        Page page = result.getPage();

        String query = "SELECT SQL_CALC_FOUND_ROWS * FROM periodic_process_error WHERE dt>=? AND dt<?"
            + (filter ? " AND message LIKE ?" : "") + " ORDER BY dt DESC, id DESC" + (page != null ? page.sqlLimit() : "");
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setTimestamp( 1, TimeUtils.convertDateToTimestamp( from ) );
            ps.setTimestamp( 2, TimeUtils.convertDateToTimestamp( to ) );
            if( filter )
            {
                ps.setString( 3, "%" + contains + "%" );
            }
            List<PeriodicProcessErrorMessage> list = new ArrayList<>();
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    PeriodicProcessErrorMessage message = new PeriodicProcessErrorMessage();
                    message.setId( rs.getInt( "id" ) );
                    message.setTime( TimeUtils.convertTimestampToDate( rs.getTimestamp( "dt" ) ) );
                    message.setTitle( rs.getString( "title" ) );
                    message.setMessage( rs.getString( "message" ) );
                    list.add( message );
                }
            }
            result.setList( list );
            if( page != null )
            {
                page.setRecordCount( ServerUtils.foundRows( con ) );
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    /**
     * The number of errors in the month of the given date.
     */
    public int getErrorCount( Date month )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM periodic_process_error WHERE dt>=? AND dt<?" ) )
        {
            ps.setTimestamp( 1, TimeUtils.convertDateToTimestamp( TimeUtils.getStartMonth( month ) ) );
            ps.setTimestamp( 2, TimeUtils.convertDateToTimestamp( TimeUtils.getNextDay( TimeUtils.getEndMonth( month ) ) ) );
            try( ResultSet rs = ps.executeQuery() )
            {
                return rs.next() ? rs.getInt( 1 ) : 0;
            }
        }
    }

    public void deleteErrorsByIds( List<Integer> ids )
        throws BGException
    {
        try( PreparedStatement ps = con.prepareStatement( "DELETE FROM periodic_process_error WHERE id=?" ) )
        {
            for( Integer id : ids )
            {
                ps.setInt( 1, id );
                ps.addBatch();
            }
            ps.executeBatch();
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }
}
