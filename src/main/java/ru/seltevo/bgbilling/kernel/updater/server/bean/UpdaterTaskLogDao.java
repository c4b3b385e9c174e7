/*
 * Stores and reads the run logs of updater tasks in the updater_task_log table. The record fields
 * (task, run date, status and user) pass through getFromRS and updateImpl. The text of a run sits
 * in a separate data column, which only getUpdaterTaskLog reads and only setUpdaterTaskLog writes,
 * so listings never load it. updateImpl inserts when the id is below 1 and updates otherwise, and
 * on insert it writes the generated id back into the bean.
 */
package ru.seltevo.bgbilling.kernel.updater.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLog;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLogStatus;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractDao;

public class UpdaterTaskLogDao
    extends AbstractDao<UpdaterTaskLog>
{
    public UpdaterTaskLogDao( Connection con )
    {
        super( con, 0, "updater_task_log" );
    }

    public List<UpdaterTaskLog> getUpdaterTaskLogList( int taskId )
        throws BGException
    {
        // Passes the condition task_id=? bound to taskId, with the order run_date DESC, to the
        // inherited list helper, so the newest run comes first.
        return list( "task_id=?", "run_date DESC", taskId );
    }

    public String getUpdaterTaskLog( int updateTaskLogId )
        throws BGException
    {
        // Stays null when no row has this id, so an unknown log id yields null rather than an
        // exception. A row whose data column is NULL also yields null.
        String data = null;

        try
        {
            PreparedStatement ps = con.prepareStatement( "SELECT data FROM " + tableName + " WHERE id=?" );
            ps.setInt( 1, updateTaskLogId );
            ResultSet rs = ps.executeQuery();
            while( rs.next() )
                data = rs.getString( 1 );
            rs.close();
            ps.close();
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }

        return data;
    }

    /**
     * Writes only the data column. An id with no row changes nothing and raises no error, because
     * the count of affected rows is ignored.
     */
    public void setUpdaterTaskLog( int updateTaskLogId, String data )
        throws BGException
    {
        try
        {
            PreparedStatement ps = con.prepareStatement( "UPDATE " + tableName + " SET data=? WHERE id=?" );
            ps.setString( 1, data );
            ps.setInt( 2, updateTaskLogId );
            ps.executeUpdate();
            ps.close();
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }

    @Override
    protected UpdaterTaskLog getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        // The data column is not read here, so log beans in listings carry no text;
        // getUpdaterTaskLog fetches it separately.
        UpdaterTaskLog updaterTaskLog = new UpdaterTaskLog();
        updaterTaskLog.setId( rs.getInt( "id" ) );
        updaterTaskLog.setTaskId( rs.getInt( "task_id" ) );
        updaterTaskLog.setRunDate( rs.getTimestamp( "run_date" ) );
        updaterTaskLog.setStatus( UpdaterTaskLogStatus.valueOf( rs.getString( "status" ) ) );
        updaterTaskLog.setUserId( rs.getInt( "user_id" ) );
        return updaterTaskLog;
    }

    @Override
    protected void updateImpl( UpdaterTaskLog updaterTaskLog )
        throws BGException, SQLException
    {
        try
        {
            int index = 1;
            // Ids below 1 mark a record that is not stored yet. For example, a new bean with id 0
            // is inserted, while a bean with id 5 becomes UPDATE ... WHERE id=? with 5 bound.
            boolean insert = updaterTaskLog.getId() < 1;

            // Both branches use the MySQL SET form, so one column list serves both insert and
            // update, and only the update adds the WHERE clause.
            String query =
                (insert ? "INSERT INTO " : "UPDATE ") + tableName + " SET" +
                " task_id=?, run_date=?, status=?, user_id=?" +
                (insert ? "" : " WHERE id=?");

            PreparedStatement ps = con.prepareStatement( query );

            ps.setInt( index++, updaterTaskLog.getTaskId() );
            ps.setTimestamp( index++, TimeUtils.convertDateToTimestamp( updaterTaskLog.getRunDate() ) );
            // The constant name is stored so that getFromRS can read it back with valueOf. A null
            // status throws NullPointerException here, which the catch wraps in BGException.
            ps.setString( index++, updaterTaskLog.getStatus().name() );
            ps.setInt( index++, updaterTaskLog.getUserId() );

            // The id is bound last, as the fifth parameter, to match the WHERE placeholder at the
            // end of the UPDATE.
            if( !insert )
            {
                ps.setInt( index++, updaterTaskLog.getId() );
            }
            ps.executeUpdate();
            ps.close();

            // The new key is read with ServerUtils.lastInsertId on the same connection right after
            // the insert and written into the bean. A later updateImpl call on that bean then runs
            // an update instead of inserting a second row.
            if( insert )
            {
                updaterTaskLog.setId( ServerUtils.lastInsertId( con ) );
            }
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }
}
