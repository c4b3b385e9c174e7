/*
 * Reads rows from the updater_task table into the common UpdaterTask bean that the web service
 * returns. searchUpdaterTaskList builds a single SELECT with an optional status filter and the
 * page's limit clause. It fills the caller's SearchResult list through getFromRS, then stores the
 * total number of matches in the page.
 */
package ru.seltevo.bgbilling.kernel.updater.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLogStatus;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public class UpdaterTaskDao
    extends AbstractDao<ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask>
{
    /**
     * Passes the table name updater_task to AbstractDao; the queries below read it back as
     * tableName.
     */
    public UpdaterTaskDao( Connection con )
    {
        super( con, 0, "updater_task" );
    }

    /**
     * Appends the matching tasks to the list already held by searchResult rather than replacing
     * it, so rows already in that list stay in front of the new ones. A null status returns tasks
     * of every status.
     */
    public void searchUpdaterTaskList( SearchResult<ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask> searchResult, UpdaterTaskLogStatus status )
        throws BGException
    {
        try
        {
            Page page = searchResult.getPage();
            // With no page given, a page starting at 1 with size Integer.MAX_VALUE is stored back
            // into searchResult, so the caller still receives the page whose record count is set
            // below.
            if( page == null )
            {
                searchResult.setPage( page = new Page( 1, Integer.MAX_VALUE ) );
            }

            List<ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask> list = searchResult.getList();

            // SQL_CALC_FOUND_ROWS makes MySQL count every row matching the WHERE clause regardless
            // of the LIMIT. The base condition "WHERE true" lets the status condition be appended
            // with AND whether a status is given or not.
            String query = 
                  "SELECT SQL_CALC_FOUND_ROWS * FROM " + tableName + " "
                + "WHERE true"
                    + (status != null ? " AND status=?" : "" )
                    + page.sqlLimit();

            PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
            int index = 1;
            if( status != null )
            {
                // The status is bound through its toString value, while getFromRS reads the column
                // back with valueOf. The two match only while toString returns the constant name.
                ps.setString( index++, status.toString() );
            }

            ResultSet rs = ps.executeQuery();
            while( rs.next() )
            {
                list.add( getFromRS( rs ) );
            }
            ps.close();
            rs.close();

            // The total is taken from ServerUtils.foundRows on the same connection. No other query
            // should run on con between the SELECT and this call.
            page.setRecordCount( ServerUtils.foundRows( con ) );
        }
        catch( Exception ex )
        {
            // Any failure, including a row whose status string matches no constant, is rethrown
            // wrapped in BGException.
            throw new BGException( ex );
        }
    }

    @Override
    protected ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        // Maps one row by column name. valueOf throws IllegalArgumentException when the status
        // column holds no constant name, and NullPointerException when that column is NULL.
        ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask updaterTask = new ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask();

        updaterTask.setId( rs.getInt( "id" ) );
        updaterTask.setTaskClass( rs.getString( "task_class" ) );
        updaterTask.setTitle( rs.getString( "title" ) );
        updaterTask.setComment( rs.getString( "comment" ) );
        updaterTask.setRunDate( rs.getTimestamp( "run_date" ) );
        updaterTask.setStatus( UpdaterTaskLogStatus.valueOf( rs.getString( "status" ) ) );

        return updaterTask;
    }

    @Override
    protected void updateImpl( ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask updaterTask )
        throws BGException, SQLException
    {
    }
}
