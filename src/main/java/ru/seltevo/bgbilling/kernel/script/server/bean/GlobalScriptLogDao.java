/*
 * Reads and writes the run log of global scripts in a table whose name the caller supplies and
 * which may not exist yet. Reads return empty results when the table is absent. writeLog checks
 * the table name, builds a text report of the run and raises an alarm when the run produced
 * errors. It then creates the table on first use and inserts the report. Rows are mapped back to
 * GlobalScriptLog beans holding the time, title and report text.
 */
package ru.seltevo.bgbilling.kernel.script.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

public class GlobalScriptLogDao
    extends AbstractDao<GlobalScriptLog>
{
    /**
     * writeLog accepts only table names that contain this text somewhere, because checkTable tests
     * with indexOf.
     */
    public final static String prefixNameTable = "log_gscript_process";

    public GlobalScriptLogDao( Connection con, String tableName )
    {
        super( con, -1, tableName );
    }

    public List<String> getScriptLogTitleList( Period period )
        throws BGException
    {
        List<String> result = new ArrayList<String>();
        // A missing table gives an empty list rather than an error; period must be non-null.
        if( ServerUtils.tableExists( con, tableName ) )
        {
            String query = "SELECT DISTINCT title FROM " + tableName + " WHERE TO_DAYS(time)>=TO_DAYS('"
                    + TimeUtils.formatSQLDate( period.getDateFrom() );
            // The closing quote and bracket are shared. Without an end date, the final append
            // closes the start date, giving ...>=TO_DAYS('from') ORDER BY time. With an end date,
            // this middle part closes the start date and the final append closes the end date.
            query += (period.getDateTo() != null ? "') AND TO_DAYS(" + "time)<=TO_DAYS('"
                    + TimeUtils.formatSQLDate( period.getDateTo() ) : "");
            query += "') ORDER BY time ";
            try (PreparedStatement ps = con.prepareStatement( query );)
            {
                ResultSet rs = ps.executeQuery();
                while( rs.next() )
                {
                    result.add( rs.getString( 1 ) );
                }
            }
            catch( SQLException e )
            {
                throw new BGException( e.getMessage(), e );
            }
        }
        return result;
    }

    /**
     * Возвращает значения из таблицы журнала скрипта за период
     *
     */
    public List<GlobalScriptLog> getScriptLogList( Period period, String title, Page page )
        throws BGException
    {
        List<GlobalScriptLog> result = new ArrayList<GlobalScriptLog>();
        // Without a period or a start date, the method returns an empty list without touching the
        // database.
        if( period != null && period.getDateFrom() != null )
        {
            try
            {
                if( ServerUtils.tableExists( con, tableName ) )
                {
                    String query = "SELECT SQL_CALC_FOUND_ROWS * FROM " + tableName + " WHERE TO_DAYS(time)>=TO_DAYS('"
                            + TimeUtils.formatSQLDate( period.getDateFrom() ) + "')";
                    if( period.getDateTo() != null )
                        query += " AND TO_DAYS(time)<=TO_DAYS('" + TimeUtils.formatSQLDate( period.getDateTo() ) + "')";
                    // title is the query's only placeholder, so it is always bound as parameter 1.
                    if( title != null )
                        query += " AND title=?";
                    query += " ORDER BY time DESC ";
                    // поддержка страниц
                    if( page != null && page.getPageSize() > 0 )
                        query += page.sqlLimit();
                    try (PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );)
                    {
                        if( title != null )
                        {
                            ps.setString( 1, title );
                        }
                        ResultSet rs = ps.executeQuery();
                        while( rs.next() )
                        {
                            result.add( getFromRS( rs ) );
                        }
                    }
                    // SQL_CALC_FOUND_ROWS lets ServerUtils.foundRows report the total of matching
                    // rows regardless of LIMIT, and the page keeps that total as its record count.
                    // The call must follow the select on the same connection.
                    if( page != null && page.getPageSize() > 0 )
                        page.setRecordCount( ServerUtils.foundRows( con ) );
                }
            }
            catch( Exception e )
            {
                throw new BGException( e.getMessage(), e );
            }
        }
        return result;
    }

    /**
     * Записывает запуск глобального скрипта в общий журнал
     *
     * @param functionName
     *            Имя скрипта
     * @param out
     *            Протокол скрипта
     * @param err
     *            Поток ошибок скрипта
     * @param ex
     *            Стек исключений скрипта
     * @param finishTime
     *            Время старта скрипта
     * @return текст записанного отчёта
     * @throws BGException
     */
    public String writeLog( String functionName, String out, String err, String ex, Calendar finishTime )
        throws BGException
    {
        // This check runs before anything else, so a wrong table name fails with no alarm and no
        // report.
        checkTable( this.tableName );

        Calendar now = new GregorianCalendar();
        // out, err and ex must all be non-null, because their lengths size the buffer.
        StringBuilder report = new StringBuilder( out.length() + err.length() + ex.length() + 200 );
        report.append( "GENERATE_TIME: " + TimeUtils.format( finishTime, "dd.MM.yy HH:mm:ss" ) );
        report.append( "\nEXECUTION_STOP_TIME: " + TimeUtils.format( now, "dd.MM.yy HH:mm:ss" ) );
        // finishTime is the report's generation time and the base of PROCESS_TIME, counted in
        // milliseconds up to now; a finishTime 1500 ms earlier gives PROCESS_TIME: 1500.
        report.append( "\nPROCESS_TIME: " + (now.getTimeInMillis() - finishTime.getTimeInMillis()) );
        report.append( "\n\nOUT:\n" + out );
        // The error and exception sections are added only when their text is not blank.
        if( Utils.notBlankString( err ) )
            report.append( "\n\nERROR:\n" + err );
        if( Utils.notBlankString( ex ) )
            report.append( "\n\nEXCEPTIONS:\n" + ex );

        // The alarm is sent before the database write, so it goes out even if the insert later
        // fails.
        if( Utils.notBlankString( ex ) || Utils.notBlankString( err ) )
        {
            String key = "bgbs.global.script.error";
            AlarmSender.sendAlarm( key, 0, "Ошибка работы глобального BGBS скрипта", report.toString() );
        }

        try
        {
            // проверка таблицы и первоначальное создание
            if( !ServerUtils.tableExists( con, tableName ) )
            {
                String query = "CREATE TABLE " + tableName + "( `id` int(11) NOT NULL AUTO_INCREMENT, "
                        + "time DATETIME NOT NULL,  title VARCHAR(250) NOT NULL,  "
                        + "data LONGTEXT NOT NULL, PRIMARY KEY (`id`) )";
                ServerUtils.checkAndCreatePeriodicTableName( con, tableName, query );
            }

            // запись данных в БД
            try (PreparedStatement ps = con
                    .prepareStatement( "INSERT INTO " + tableName + " (time, title, data) VALUES (?, ?, ?)" );)
            {
                // The row's time is the moment the report was built, not finishTime.
                ps.setTimestamp( 1, TimeUtils.convertCalendarToTimestamp( now ) );
                ps.setString( 2, functionName );
                ps.setString( 3, report.toString() );
                ps.executeUpdate();
            }
        }
        catch( Exception e )
        {
            throw new BGException( e.getMessage(), e );
        }

        // Returns the same report text that was stored and sent with any alarm.
        return report.toString();
    }

    @Override
    protected GlobalScriptLog getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        GlobalScriptLog result = new GlobalScriptLog();
        // The id column is not mapped, so beans from getScriptLogList carry only time, title and
        // data.
        result.setDate( TimeUtils.convertTimestampToDate( rs.getTimestamp( "time" ) ) );
        result.setTitle( rs.getString( "title" ) );
        result.setData( rs.getString( "data" ) );
        return result;
    }

    private void checkTable( String nt )
        throws BGException
    {
        if( nt.indexOf( prefixNameTable ) == -1 )
        {
            throw new BGException( "Не верное имя таблицы!" );
        }
    }

    @Override
    protected void updateImpl( GlobalScriptLog b )
        throws BGException, SQLException
    {}

}
