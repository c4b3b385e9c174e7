/*
 * Reads and writes the scheduler's tables through one JDBC connection given by the caller, each
 * method using its own prepared statement that is closed when the method ends. getTaskFromRS turns
 * task rows into LightweightTaskData, also looking up titles in TaskCache. updateTask turns the
 * bean back into a row, inserting or updating according to its id. Log rows become pages of
 * SchedulerTaskLog, running and periodic runs come from RunTaskDataManager, and SQLExceptions from
 * this class's own statements are wrapped in BGException.
 */
package ru.seltevo.bgbilling.kernel.task.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.task.common.bean.DependentTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.PeriodicTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.RunningTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.SchedulerTaskLog;
import ru.seltevo.bgbilling.kernel.task.common.bean.TaskStatus;
import ru.seltevo.bgbilling.kernel.task.server.TaskCache;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * The scheduler's tables: the tasks (scheduled_tasks), the run queue (scheduled_task_run), the periodic runs going on
 * (scheduled_periodic_run) and the log of finished runs (scheduled_task_log). The module column holds the module id,
 * "p" and the plugin id for a plugin's task, or -2 for a batch task.
 */
public class SchedulerManager
{
    /**
     * Owned by the caller; the methods here neither commit nor close it.
     */
    private final Connection con;

    public SchedulerManager( Connection con )
    {
        this.con = con;
    }

    /**
     * @param moduleId the module column's value, null for every task
     */
    public List<LightweightTaskData> getTaskList( String moduleId )
        throws BGException
    {
        List<LightweightTaskData> result = new ArrayList<>();
        // The LEFT JOIN keeps tasks that have no scheduled_class row, whose sc columns then come
        // back null; rows are ordered by id.
        String query = "SELECT st.*, sc.class, sc.title FROM scheduled_tasks AS st LEFT JOIN scheduled_class AS sc ON st.class_id=sc.id"
                       + (moduleId != null ? " WHERE st.module_id=?" : "") + " ORDER BY st.id";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            // The parameter is bound only when the WHERE clause was added, since only then does
            // the query have a placeholder.
            if( moduleId != null )
            {
                ps.setString( 1, moduleId );
            }
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    result.add( getTaskFromRS( rs ) );
                }
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
        return result;
    }

    private LightweightTaskData getTaskFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        LightweightTaskData task = new LightweightTaskData();
        task.setId( rs.getInt( "st.id" ) );
        task.setMonth( rs.getInt( "st.mm" ) );
        task.setDay( rs.getInt( "st.dm" ) );
        task.setDayOfWeek( rs.getInt( "st.dw" ) );
        task.setHour( rs.getInt( "st.hh" ) );
        task.setMin( rs.getLong( "st.min" ) );
        // Null dates in the row give a Period with null ends rather than no Period.
        task.setPeriod( new Period( rs.getDate( "st.date1" ), rs.getDate( "st.date2" ) ) );
        task.setTaskStatus( TaskStatus.getTaskStatus( rs.getInt( "st.status" ) ) );
        // The task's own class column wins, and the joined scheduled_class class is the fallback
        // for rows that hold only a class_id. updateTask always writes class_id 0 together with
        // the name itself.
        task.setClassName( rs.getString( "st.class" ) != null ? rs.getString( "st.class" ) : rs.getString( "sc.class" ) );
        String moduleId = rs.getString( "st.module_id" );
        task.setPlugin( moduleId != null && moduleId.startsWith( "p" ) );
        // Example: "p12" gives plugin and id 12, "7" gives id 7; -1 is the default passed to
        // parseInt for a value it can't read.
        task.setModuleId( Utils.parseInt( task.isPlugin() ? moduleId.substring( 1 ) : moduleId, -1 ) );
        task.setPriority( rs.getInt( "st.prior" ) );
        task.setComment( rs.getString( "st.comment" ) );
        task.setParams( rs.getString( "st.params" ) );

        // The title is the TaskCache description of the class, or the joined scheduled_class title
        // when the class is blank or has no description.
        String title = Utils.notBlankString( task.getClassName() ) ? TaskCache.getInstance().getTaskDescription( task.getClassName() ) : null;
        task.setTitle( Utils.notBlankString( title ) ? title : rs.getString( "sc.title" ) );

        String dependentTasks = rs.getString( "st.dependent_tasks" );
        // Blank JSON leaves the empty default list; each parsed dependent task takes its title
        // from TaskCache by its class name.
        if( Utils.notBlankString( dependentTasks ) )
        {
            task.setDependentTasks( DependentTask.fromJSONArray( new JSONArray( dependentTasks ) ) );
            for( DependentTask dependentTask : task.getDependentTasks() )
            {
                dependentTask.setTitle( TaskCache.getInstance().getTaskDescription( dependentTask.getClassName() ) );
            }
        }
        return task;
    }

    public void addTask( LightweightTaskData task )
        throws BGException
    {
        // An id of 0 makes updateTask insert, whatever id the task had before.
        task.setId( 0 );
        updateTask( task );
    }

    /**
     * Inserts a task with an id of 0 or less and sets its new id, else updates it.
     */
    public void updateTask( LightweightTaskData task )
        throws BGException
    {
        // One SET clause serves both statements, so placeholders 1 to 14 are the same for insert
        // and update; the id is bound as 15 only for an update.
        String set = " SET mm=?, dm=?, dw=?, hh=?, min=?, date1=?, date2=?, status=?, class_id=0, class=?, module_id=?, prior=?, comment=?, params=?, dependent_tasks=?";
        String query = task.getId() > 0 ? "UPDATE scheduled_tasks" + set + " WHERE id=?" : "INSERT INTO scheduled_tasks" + set;
        Period period = task.getPeriod();
        // Generated keys are requested so that an insert can hand back the new id.
        try( PreparedStatement ps = con.prepareStatement( query, PreparedStatement.RETURN_GENERATED_KEYS ) )
        {
            ps.setInt( 1, task.getMonth() );
            ps.setInt( 2, task.getDay() );
            ps.setInt( 3, task.getDayOfWeek() );
            ps.setInt( 4, task.getHour() );
            ps.setLong( 5, task.getMin() );
            ps.setDate( 6, period != null ? TimeUtils.convertDateToSqlDate( period.getDateFrom() ) : null );
            ps.setDate( 7, period != null ? TimeUtils.convertDateToSqlDate( period.getDateTo() ) : null );
            ps.setInt( 8, task.getTaskStatus().getStatus() );
            // A blank class name is stored as NULL.
            ps.setString( 9, Utils.notBlankString( task.getClassName() ) ? task.getClassName() : null );
            // Joins the module and plugin flag back into one column: plugin 12 gives "p12", a
            // batch gives "-2".
            ps.setString( 10, (task.isPlugin() ? "p" : "") + task.getModuleId() );
            ps.setInt( 11, task.getPriority() );
            ps.setString( 12, task.getComment() );
            ps.setString( 13, task.getParams() );
            // An empty or null list is stored as NULL; otherwise the column gets the JSON array
            // text that getTaskFromRS parses.
            ps.setString( 14, Utils.notEmptyCollection( task.getDependentTasks() ) ? DependentTask.toJSONArray( task.getDependentTasks() ).toString() : null );
            if( task.getId() > 0 )
            {
                ps.setInt( 15, task.getId() );
            }
            ps.executeUpdate();
            if( task.getId() <= 0 )
            {
                // The caller's object gets the new id, so a later updateTask on it updates instead
                // of inserting again.
                task.setId( ServerUtils.lastInsertId( ps ) );
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    public void deleteTask( int id )
        throws BGException
    {
        execute( "DELETE FROM scheduled_tasks WHERE id=?", id );
    }

    /**
     * Deletes the log of the tasks that are no longer there.
     */
    public void deleteTaskLog()
        throws BGException
    {
        // Log rows with a task id of 0 or less are always kept.
        execute( "DELETE FROM scheduled_task_log WHERE task_id>0 AND task_id NOT IN (SELECT id FROM scheduled_tasks)" );
    }

    /**
     * Removes a task from the run queue.
     */
    public void deleteCurrentRunTask( int id )
        throws BGException
    {
        execute( "DELETE FROM scheduled_task_run WHERE id=?", id );
    }

    public List<RunningTask> getRunningTaskList()
    {
        // Each call creates a fresh RunTaskDataManager on the same connection.
        return new RunTaskDataManager( con ).getTasks();
    }

    public List<PeriodicTask> getPeriodicTaskList()
    {
        List<PeriodicTask> result = new ArrayList<>();
        // Copies each current periodic run's id, description and count into a client bean.
        for( RunTaskDataManager.PeriodicTaskRun run : new RunTaskDataManager( con ).getCurrentPeriodic() )
        {
            PeriodicTask task = new PeriodicTask();
            task.setId( run.id );
            task.setDescription( run.description );
            task.setAmount( run.amount );
            result.add( task );
        }
        return result;
    }

    /**
     * Fills the result's list with the runs of the task (any task for an id of 0 or less) that started in the
     * result's period, newest first, one page of them if the result has a page.
     */
    public void getTaskLog( int taskId, SearchResult<SchedulerTaskLog> result )
        throws BGException
    {
        Period period = result.getPeriod();
        Page page = result.getPage();
        // SQL_CALC_FOUND_ROWS lets the total be read after a limited select, and "1=1" lets every
        // filter start with AND.
        StringBuilder query = new StringBuilder( "SELECT SQL_CALC_FOUND_ROWS * FROM scheduled_task_log WHERE 1=1" );
        List<Object> params = new ArrayList<>();
        if( taskId > 0 )
        {
            query.append( " AND task_id=?" );
            params.add( taskId );
        }
        // Dates are taken as whole days: a period of 01.03 to 05.03 selects start_time from 01.03
        // 00:00 up to, but not including, 06.03 00:00, so runs on the last day are included.
        if( period != null && period.getDateFrom() != null )
        {
            query.append( " AND start_time>=?" );
            params.add( TimeUtils.convertDateToTimestamp( TimeUtils.clear_HOUR_MIN_MIL_SEC( period.getDateFrom() ) ) );
        }
        if( period != null && period.getDateTo() != null )
        {
            query.append( " AND start_time<?" );
            params.add( TimeUtils.convertDateToTimestamp( TimeUtils.clear_HOUR_MIN_MIL_SEC( TimeUtils.getNextDay( period.getDateTo() ) ) ) );
        }
        query.append( " ORDER BY start_time DESC" );
        if( page != null )
        {
            // The page's limit clause goes last, after ORDER BY, so each page is cut from the
            // newest runs first.
            query.append( page.sqlLimit() );
        }
        try( PreparedStatement ps = con.prepareStatement( query.toString() ) )
        {
            for( int i = 0; i < params.size(); i++ )
            {
                // Values are bound in the order their conditions were appended: the task id, then
                // the dates.
                ps.setObject( i + 1, params.get( i ) );
            }
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    SchedulerTaskLog log = new SchedulerTaskLog();
                    log.setTaskId( rs.getInt( "task_id" ) );
                    log.setTaskTitle( rs.getString( "title" ) );
                    log.setStartTime( rs.getTimestamp( "start_time" ).getTime() );
                    log.setFinishTime( rs.getTimestamp( "finish_time" ).getTime() );
                    result.getList().add( log );
                }
            }
            if( page != null )
            {
                // Read right after the select on the same connection, so the count is that of the
                // query without its limit.
                page.setRecordCount( ServerUtils.foundRows( con ) );
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    public void updateTaskLog( SchedulerTaskLog log )
        throws BGException
    {
        // Milliseconds are turned back into Timestamps for the timestamp columns.
        execute( "INSERT INTO scheduled_task_log (task_id, title, start_time, finish_time) VALUES (?, ?, ?, ?)",
                 log.getTaskId(), log.getTaskTitle(), new Timestamp( log.getStartTime() ), new Timestamp( log.getFinishTime() ) );
    }

    /**
     * Binds the values to placeholders 1, 2 and so on in order, runs the update and closes the
     * statement.
     */
    private void execute( String query, Object... params )
        throws BGException
    {
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            for( int i = 0; i < params.length; i++ )
            {
                ps.setObject( i + 1, params[i] );
            }
            ps.executeUpdate();
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }
}
