/*
 * Runs one scheduled job. The scheduler asks canWork whether a moment matches the masks, then
 * calls init with that moment and the setup, then run. run starts the job's own class when one is
 * named, and after it, in list order, each dependent task whose status is ENABLE. Every task is
 * created by reflection and gets the run time, module, priority, setup, job id and parameters.
 * init must come before run, or the tasks get null time and setup.
 */
package ru.seltevo.bgbilling.kernel.task.server.bean;

import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.task.common.bean.DependentTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.TaskStatus;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * A periodic task of the scheduler (a row of scheduled_tasks): its schedule masks (0 = every value) and what it
 * runs, its own class and then its enabled dependent tasks.
 */
public class TaskData
    implements Runnable
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Fixed at construction and handed unchanged to TimeUtils.checkMasks on each canWork call.
     */
    private final int month;
    private final int day;
    private final int hour;
    private final int dayOfWeek;
    private final long min;

    /**
     * Passed to every task started by this job, dependent ones included, and shown in the error
     * log.
     */
    private int id;
    private String className;
    private int moduleId;
    private String params;
    private boolean plugin;
    private int priority;
    /**
     * May be null, and then only the main class runs; statuses are read at each run, so a disabled
     * entry is skipped without rebuilding this object.
     */
    private List<DependentTask> dependentTasks;

    private Calendar time;
    private Setup setup;

    public TaskData( int month, int day, int hour, int dayOfWeek, long min )
    {
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.dayOfWeek = dayOfWeek;
        this.min = min;
    }

    /**
     * @return true if the time falls on the task's schedule
     */
    public boolean canWork( Calendar now )
    {
        return TimeUtils.checkMasks( now, hour, dayOfWeek, month, day, min );
    }

    /**
     * Sets the time the run is for and the setup the tasks get; called before each run.
     */
    public void init( Calendar now, Setup setup )
    {
        // A copy, so later changes to the caller's Calendar do not shift the time this run reports
        // to its tasks.
        this.time = (Calendar)now.clone();
        this.setup = setup;
    }

    @Override
    public void run()
    {
        // One try covers the whole sequence: an exception from any runTask call ends the run, so
        // the dependent tasks after it do not start, and it is logged with the job id.
        try
        {
            // A blank class name leaves only the dependent tasks to run.
            if( Utils.notBlankString( className ) )
            {
                runTask( className, moduleId, params );
            }
            if( dependentTasks != null )
            {
                for( DependentTask task : dependentTasks )
                {
                    if( task.getTaskStatus() == TaskStatus.ENABLE )
                    {
                        runTask( task.getClassName(), task.getModuleId(), task.getParams() );
                    }
                }
            }
        }
        catch( Exception e )
        {
            log.error( "task #" + id + ": " + e.getMessage(), e );
        }
    }

    private void runTask( String className, int moduleId, String params )
        throws Exception
    {
        // The class needs a public no-argument constructor and must be a TaskBase; otherwise the
        // reflective or cast exception ends the run.
        TaskBase task = (TaskBase)Class.forName( className ).getConstructor().newInstance();
        // Every task started in one run gets the same Calendar instance captured by init.
        task.setExecutingTime( time );
        task.setModuleId( moduleId );
        // Dependent tasks take this job's priority, not one of their own.
        task.setPriority( priority );
        task.initTask( setup, id, params );
        task.startTask();
    }

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName( String className )
    {
        this.className = className;
    }

    public void setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
    }

    public void setParams( String params )
    {
        this.params = params;
    }

    public void setPlugin( boolean plugin )
    {
        this.plugin = plugin;
    }

    public void setPriority( int priority )
    {
        this.priority = priority;
    }

    public List<DependentTask> getDependentTasks()
    {
        return dependentTasks;
    }

    public void setDependentTasks( List<DependentTask> dependentTasks )
    {
        this.dependentTasks = dependentTasks;
    }
}
