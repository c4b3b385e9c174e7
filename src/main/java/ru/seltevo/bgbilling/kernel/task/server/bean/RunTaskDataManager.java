/*
 * Stores the run queue in scheduled_task_run, where each RunTask is Java-serialized into the data
 * blob next to a description and an executed flag. addTask puts tasks in; getNextTask and
 * getNextTasks deserialize waiting rows, mark the chosen ones executed=1 with a start time, and
 * delete rows that cannot be read. A task's queue id is set from its row id, which
 * RunTask.removeMyselfFromTable later uses to remove the row once the task has run.
 * getTaskDataForReload builds TaskData schedule entries from scheduled_tasks joined with
 * scheduled_class. Every method works on the connection passed to the constructor and none of them
 * closes it.
 */
package ru.seltevo.bgbilling.kernel.task.server.bean;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.task.common.bean.DependentTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.RunningTask;
import ru.seltevo.bgbilling.kernel.task.server.SchedulerUtils;
import ru.seltevo.common.Utils;

public class RunTaskDataManager
{
    private static final Logger log = LogManager.getLogger();

    private static final String QUEUE_TABLE = "scheduled_task_run";
    private static final String PERIODIC_RUN_TABLE = "scheduled_periodic_run";

    private Connection con;


    public RunTaskDataManager( Connection con )
    {
        this.con = con;
    }

    /**
     * add run task to DB
     *
     * @param task объект отправляемый в очередь для исполнения
     */
    public void addTask( RunTask task )
    {
        // The statement is closed by try-with-resources, but any failure here is only logged, so
        // the caller cannot tell whether the task was queued.
        try( PreparedStatement ps = con.prepareStatement( "INSERT INTO " + QUEUE_TABLE + " SET data=?, description=?" ) )
        {
            Blob blob = con.createBlob();
            // The whole task object is serialized; the transient setup and log fields of RunTask
            // are not stored, so a task read back needs init before run can log.
            ObjectOutputStream oos = new ObjectOutputStream( blob.setBinaryStream( 1 ) );

            oos.writeObject( task );
            oos.close();

            ps.setBlob( 1, blob );
            // If getDescription throws, the error is logged and the task is still queued with an
            // empty description.
            String description = "";
            try
            {
                description = task.getDescription();
            }
            catch( Throwable t )
            {
                log.error( t.getMessage(), t );
                // continue
            }
            ps.setString( 2, description );
            ps.executeUpdate();
        }
        catch( Exception e )
        {
            log.error( e );
        }
    }

    @Deprecated
    public void removeTask( int id )
        throws SQLException
    {
        // Deletes a single queue row; getNextTask and getNextTasks use it to discard rows they
        // will not run.
        PreparedStatement ps = con.prepareStatement( "DELETE FROM " + QUEUE_TABLE + " WHERE id=?" );
        ps.setInt( 1, id );
        ps.executeUpdate();
        ps.close();
    }

    @Deprecated
    public class PeriodicTaskRun
    {
        public int id;
        public String description;
        public int amount;
    }

    @Deprecated
    public List<PeriodicTaskRun> getCurrentPeriodic()
    {
        List<PeriodicTaskRun> result = new ArrayList<>();

        // Only rows with a positive amount are returned; any error is logged and an empty or
        // partial list comes back.
        String query = "SELECT id, description, amount FROM " + PERIODIC_RUN_TABLE + " WHERE amount>0";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ResultSet rs = ps.executeQuery();

            while( rs.next() )
            {
                PeriodicTaskRun ptr = new PeriodicTaskRun();
                ptr.id = rs.getInt( 1 );
                ptr.description = rs.getString( 2 );
                ptr.amount = rs.getInt( 3 );
                result.add( ptr );
            }
            rs.close();
        }
        catch( Exception ex )
        {
            log.error( ex );
        }

        return result;
    }

    /**
     * Returns 0 both for an empty queue and when the query fails, since the exception is only
     * logged.
     */
    public int getTaskCount()
    {
        int result = 0;

        try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM " + QUEUE_TABLE ) )
        {
            ResultSet rs = ps.executeQuery();
            if( rs.next() )
            {
                result = rs.getInt( 1 );
            }
            rs.close();
        }
        catch( Exception e )
        {
            log.error( e );
        }

        return result;
    }

    @Deprecated
    public List<RunningTask> getTasks()
    {
        List<RunningTask> result = new ArrayList<>();

        // Ordering by executed and then id puts rows grouped by flag value, each group in queue
        // order.
        try( PreparedStatement ps =
            con.prepareStatement( "SELECT id, description, executed, start_time FROM " + QUEUE_TABLE + " ORDER BY executed, id" ) )
        {
            ResultSet rs = ps.executeQuery();
            while( rs.next() )
            {
                RunningTask rtb = new RunningTask();
                rtb.setId( rs.getInt( 1 ) );
                rtb.setDescription( rs.getString( 2 ) );
                // The executed column is compared as the string "1", so any other value counts as
                // not executed.
                rtb.setExecuted( "1".equals( rs.getString( 3 ) ) );
                rtb.setStartTime( rs.getTimestamp( 4 ) );
                result.add( rtb );
            }
            rs.close();
        }
        catch( Exception e )
        {
            log.error( e );
        }
        return result;
    }

    public RunTask getNextTask() throws BGException
    {
        // получаем следующее задание на исполнение
        RunTask result = null;
        int id = -1;

        try
        {
            // Takes the waiting row with the highest id, so the task queued last is picked first.
            PreparedStatement ps = con.prepareStatement( "SELECT * FROM " + QUEUE_TABLE + " WHERE executed=0 ORDER BY id DESC LIMIT 1" );
            ResultSet rs = ps.executeQuery();

            if( rs.next() )
            {
                id = rs.getInt( "id" );
                try
                {
                    // If deserialization fails, result stays null while id keeps the row id, so
                    // the branch below deletes the row instead of marking it.
                    ObjectInputStream inputStream = new ObjectInputStream( rs.getBinaryStream( "data" ) );
                    result = (RunTask)inputStream.readObject();
                    result.setQueueId( id );
                }
                catch( Exception e )
                {
                    log.error( "error read task id=" + id + " from DB", e );
                }
            }
            rs.close();
            ps.close();

            // Пометить найденное задание как выполняемое
            if( result != null )
            {
                // Marking the row executed keeps later calls, which select executed=0 only, from
                // handing out the same task again.
                ps = con.prepareStatement( "UPDATE " + QUEUE_TABLE + " SET executed=1, start_time=NOW() WHERE id=?" );
                ps.setInt( 1, result.getQueueId() );
                ps.executeUpdate();
                ps.close();
            }
            else if (id > 0)
				removeTask(id);
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
        return result;
    }

    /**
     * Reads the whole queue in ascending id order, splits readable rows into running (executed)
     * and waiting ones, and returns the waiting tasks that pass two key filters, after marking
     * them executed.
     */
    public List<RunTask> getNextTasks() throws SQLException
    {
        List<RunTask> taskNew = new ArrayList<>();
        List<RunTask> taskActive = new ArrayList<>();
        List<Integer> taskQueueIdToDelete = new ArrayList<>();
        List<RunTask> taskToExecute = new ArrayList<>();

        PreparedStatement ps;
        // получаем следующее задание на исполнение
        ps = con.prepareStatement( "SELECT * FROM " + QUEUE_TABLE + " ORDER BY id ASC" );
        ResultSet rs = ps.executeQuery();

        while( rs.next() )
        {
            int id = rs.getInt( "id" );

            RunTask result = null;
            try
            {
                ObjectInputStream inputStream = new ObjectInputStream( rs.getBinaryStream( "data" ) );
                result = (RunTask)inputStream.readObject();
            }
            catch( Exception e )
            {
                log.error( "get next tasks: error read task id=" + id + " from DB", e );
                // A row that cannot be deserialized is never returned and is deleted at the end of
                // the method.
                taskQueueIdToDelete.add( id );
                continue;
            }

            result.setQueueId( id );

            boolean executed = rs.getBoolean( "executed" );

            if( executed )
            {
                taskActive.add( result );
            }
            else
            {
                taskNew.add( result );
            }
        }
        rs.close();
        ps.close();

        // 1. фильтруем по признаку - не выполнять уже выполняемое - UniqKeyParallel
        // 2. фильтруем по признаку - не выполнять дублирующее в очереди - UniqKeyQueue
        l2:
        for( RunTask nextTask : taskNew )
        {
            String nextTaskUniqKeyQueue = nextTask.getUniqueKeyQueue();
            String nextTaskUniqKeyParallel = nextTask.getUniqueKeyParallel();

            log.info( "get next tasks: new task id=" + nextTask.getQueueId() + " " + nextTask.getDescription()
                + (nextTaskUniqKeyQueue != null ? ", UniqKeyQueue: " + nextTaskUniqKeyQueue : "")
                + (nextTaskUniqKeyParallel != null ? ", UniqKeyParallel: " + nextTaskUniqKeyParallel : "") );

            // проверяем на изначительно повторяющиеся задачи в очереди
            if( nextTaskUniqKeyQueue != null )
            {
                // The queue key is compared only with tasks already accepted in this pass; since
                // waiting tasks are visited oldest first, the oldest one wins: with ids 5 and 7
                // both keyed "A", 5 is accepted and row 7 is deleted.
                for( RunTask t : taskToExecute )
                {
                    if( nextTaskUniqKeyQueue.equals( t.getUniqueKeyQueue() ) )
                    {
                        log.info( "get next tasks: the task id=" + nextTask.getQueueId() + " is duplicated in the task queue (" + nextTaskUniqKeyQueue + "), a duplicate will be remove" );
                        taskQueueIdToDelete.add( nextTask.getQueueId() );
                        continue l2;
                    }
                }
            }

            // проверяем на эвентуально повторяющиеся задачи в очереди, в пыполняются активных задач
            if( nextTaskUniqKeyParallel != null )
            {
                // A task whose parallel key matches a running task is skipped but kept with
                // executed=0, so a later call can pick it up once the running task's row is gone.
                for( RunTask t : taskActive )
                {
                    if( nextTaskUniqKeyParallel.equals( t.getUniqueKeyParallel() ) )
                    {
                        log.info( "get next tasks: the task id=" + nextTask.getQueueId() + " is already active/running (" + nextTaskUniqKeyParallel + "), a duplicate will be ignored" );
                        continue l2;
                    }
                }
            }

            taskToExecute.add( nextTask );
        }

        // Пометить найденные задание как выполняемые
        for( RunTask result : taskToExecute )
        {
            // Each accepted task is marked executed with its own statement before the list is
            // returned.
            ps = con.prepareStatement( "UPDATE " + QUEUE_TABLE + " SET executed=1, start_time=NOW() WHERE id=?" );
            ps.setInt( 1, result.getQueueId() );
            ps.executeUpdate();
            ps.close();
        }

        // удалить запись с ошибкой десериализации или дублирующую
        if( !taskQueueIdToDelete.isEmpty() )
        {
            log.info( "get next tasks: delete tasks id=" + Utils.toString( taskQueueIdToDelete ) );
            for( Integer id : taskQueueIdToDelete )
            {
                removeTask( id );
            }
        }

        // Every returned task carries its queue id, so its row can be removed by id after it runs.
        return taskToExecute;
    }

    public void clearCurrentPeriodic()
        throws SQLException
    {
        // Removes every row of the periodic run table.
        PreparedStatement ps = con.prepareStatement( "DELETE FROM " + PERIODIC_RUN_TABLE );
        ps.executeUpdate();
        ps.close();
    }

    /** Возвращает список задач требующий запуска на текущее время */
    public List<TaskData> getTaskDataForReload()
        throws SQLException, BGException
    {
        List<TaskData> list = new ArrayList<>();

        Date now = new Date();

        // Selects active tasks (status=1) whose date1..date2 window holds today, where a null
        // bound leaves that side open; both placeholders get the same current date.
        String query =
            "SELECT st.*, sc.class" +
            " FROM scheduled_tasks AS st LEFT JOIN scheduled_class AS sc ON st.class_id=sc.id " +
            "WHERE" +
            " ( date1 is null or date1 <= ? ) && ( date2 is null or date2 >= ? ) AND" +
            " status=1";

        PreparedStatement ps = con.prepareStatement( query );
        ps.setDate( 1, new java.sql.Date( now.getTime() ) );
        ps.setDate( 2, new java.sql.Date( now.getTime() ) );

        ResultSet rs = ps.executeQuery();
        while( rs.next() )
        {
            // A class name on the task row takes precedence over the class found through class_id
            // in scheduled_class.
            String className = rs.getString( "st.class" ) != null ? rs.getString( "st.class" ) : rs.getString( "sc.class" );
            String moduleId = rs.getString( "st.module_id" );
            String taskParams = rs.getString( "st.params" );
            String dependentTasks = rs.getString("st.dependent_tasks");

            // A module id starting with "p" marks a plugin: "p5" gives plugin id 5, "3" gives
            // module 3, and text that does not parse gives -1.
            boolean isPlugin = moduleId.startsWith( "p" );

            int id = Utils.parseInt(
                isPlugin ?
                    moduleId.substring( 1 ) :
                    moduleId,
                -1 );

            // Tasks whose module or plugin fails SchedulerUtils.checkExistModule are left out of
            // the list.
            if( !SchedulerUtils.checkExistModule( isPlugin, id, className, taskParams ) )
            {
                continue;
            }

            TaskData td = new TaskData( rs.getInt( "st.mm" ),
                rs.getInt( "st.dm" ),
                rs.getInt( "st.hh" ),
                rs.getInt( "st.dw" ),
                rs.getLong( "st.min" ) );
            td.setClassName( className );
            td.setPlugin( isPlugin );
            td.setModuleId( id );
            td.setPriority( rs.getInt( "st.prior" ) );
            td.setId( rs.getInt( "st.id" ) );
            td.setParams( taskParams );

            // Dependent tasks are parsed only when the column is not blank; text that is not a
            // valid JSON array throws JSONException out of this method.
            if( Utils.notBlankString( dependentTasks ) )
            {
                td.setDependentTasks( DependentTask.fromJSONArray( new JSONArray( dependentTasks ) ) );
            }
            list.add( td );
        }
        rs.close();
        ps.close();

        return list;
    }


}
