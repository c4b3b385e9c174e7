package ru.seltevo.bgbilling.kernel.task.server.bean;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * A unit of work stored serialized in the queue table. setup and log are transient, so init must
 * be called after deserialization and before run.
 */
public abstract class RunTask
    implements Runnable, Serializable
{
    private int queueId = 0;

    /**
     * объект не сериализуемый переиница переменной не требуется
     */
    protected transient Setup setup;
    private transient Logger log;

    /**
     * set id run task in queue. For internal use only.
     */
    public void setQueueId( int id )
    {
        queueId = id;
    }

    /**
     * get id run task in queue.
     */
    public int getQueueId()
    {
        return queueId;
    }

    /**
     * get description for show in GUI
     * @return - description for task
     */
    public abstract String getDescription();

    public void init( Setup setup )
    {
        this.setup = setup;
        this.log = LogManager.getLogger( getClass() );
    }

    protected Logger getLogger()
    {
        return log;
    }

    @Override
    public final void run()
    {
        Date startTime = new Date();
        // If executeTask throws, the queue row is still removed and the exception is passed on.
        try
        {
            executeTask();
        }
        finally
        {
            Date finishTime = new Date( );
            removeMyselfFromTable();
            log.info( "RunTask finished time = " + (finishTime.getTime() - startTime.getTime() ) + " ms." );
        }
    }

    protected void removeMyselfFromTable()
    {
        // A queueId of 0 or less means the task was never taken from the queue, so there is no row
        // to delete.
        if( queueId <= 0 )
        {
            return;
        }
        Connection con = setup.getDBConnectionFromPool();
        try
        {
            SchedulerManager manager = new SchedulerManager( con );
            manager.deleteCurrentRunTask( queueId );
        }
        catch( Exception e )
        {
            // A failed delete is only printed, and the row stays in the queue.
            e.printStackTrace();
            return;
        }
        finally
        {
            ServerUtils.closeConnection( con );
        }

    }

    /**
     * for call run task method.
     */
    protected abstract void executeTask();

    /**
     * if the cancellation is not required returns null
     */
    public String getUniqueKeyQueue()
    {
        // A non-null key makes later queued tasks with an equal key get deleted as duplicates.
        return null;
    }

    /**
     * If there is no need for parallel execution, returns null
     */
    public String getUniqueKeyParallel()
    {
        // A non-null key holds a queued task back while a running task has an equal key.
        return null;
    }
}
