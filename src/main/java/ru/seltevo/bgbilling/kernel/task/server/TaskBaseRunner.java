/*
 * Runs one scheduled task entry at a fixed time. The constructor copies the class name, params,
 * module id, comment and dependent tasks from a LightweightTaskData. Later calls create the named
 * TaskBase class by reflection, then set its executing time and module id, then call initTask.
 * executeTask runs the main task and then each dependent task, and getDescription builds a task
 * the same way only to read its description.
 */
package ru.seltevo.bgbilling.kernel.task.server;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import ru.seltevo.bgbilling.kernel.task.common.bean.DependentTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.TaskStatus;
import ru.seltevo.bgbilling.kernel.task.server.bean.RunTask;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class TaskBaseRunner
    extends RunTask
{
    private int taskId = 0;
    private Date dt = null;
    private String className = null;
    private String params = null;
    /**
     * A value above -1 lets executeTask run the main class, while -2 makes getDescription take the
     * module id from the first dependent task.
     */
    private int moduleId;
    private String comment = null;

    private List<DependentTask> dependentTasks;
    /**
     * When true, dependent tasks with status DISABLE are skipped during execution; when false,
     * their status is not checked.
     */
    private boolean isPackageTask;

    public TaskBaseRunner( LightweightTaskData task, Date dt, boolean isPackageTask )
        throws Exception
    {
        taskId = task.getId();
        this.dt = dt;
        className = task.getClassName();
        params = task.getParams();
        moduleId = task.getModuleId();
        comment = task.getComment();
        dependentTasks = task.getDependentTasks();
        this.isPackageTask = isPackageTask;
    }

    /**
     * 
     * @see ru.seltevo.bgbilling.kernel.task.server.bean.RunTask#getDescription()
     */
    @Override
    public String getDescription()
    {
        try
        {
            TaskBase task = (TaskBase)Class.forName( this.className ).getConstructor().newInstance();
            if( task == null )
                return null;

            Calendar time = new GregorianCalendar();
            time.setTime( this.dt );
            task.setExecutingTime( time );
            // For moduleId -2 the first dependent task's module id is used, so this case expects
            // at least one dependent task.
            task.setModuleId( moduleId == -2 ? dependentTasks.get(0).getModuleId() : moduleId );
            task.initTask( Setup.getSetup(), this.taskId, this.params );

            return task.getDescription();
        }
        catch( Exception ex )
        {
            // If building or initialising the task throws, the stored comment is returned. When
            // the comment is blank, a package-task label with the dependent task count is returned
            // instead, so three dependents give "Пакетное задание (Задач: 3)".
            return Utils.notBlankString( comment ) ? comment : "Пакетное задание (Задач: " + dependentTasks.size() + ")";
        }
    }

    @Override
    public void executeTask()
    {
        try
        {
            // проверка для случая, когда имя класса пустое или создание пакетных задач
            if( Utils.notBlankString( className ) && this.moduleId > -1 )
            {
                TaskBase task = (TaskBase)Class.forName( this.className ).getConstructor().newInstance();
                if( task != null )
                {
                    Calendar time = new GregorianCalendar();
                    time.setTime( this.dt );

                    task.setModuleId( moduleId );

                    task.setExecutingTime( time );
                    // Unlike getDescription, which calls Setup.getSetup(), initialisation here
                    // uses the setup inherited from RunTask.
                    task.initTask( setup, this.taskId, this.params );

                    long start = System.currentTimeMillis();

                    getLogger().info( "Start task [ID# " + this.taskId + "] at time " + TimeUtils.format( this.dt, "dd.MM.yyyy HH:mm:ss" ) );
                    task.startTask();

                    long end = System.currentTimeMillis();
                    // Elapsed milliseconds are divided by 1000 using integer division, so a run of
                    // 2500 ms is reported as 2 seconds.
                    getLogger().info( "Task time: " + TimeUtils.formatDeltaTime( ( end - start ) / 1000 ) );
                }
            }

            // Dependent tasks run after the main task in list order, and they also run when the
            // main class was skipped by the check above.
            if( Utils.notEmptyCollection( dependentTasks ) )
            {
                for( DependentTask dependentTask : dependentTasks )
                {
                    TaskBase task = (TaskBase)Class.forName( dependentTask.getClassName() ).getConstructor().newInstance();
                    if( task == null || ( isPackageTask && TaskStatus.DISABLE.equals( dependentTask.getTaskStatus() ) ) )
                        continue;

                    Calendar time = new GregorianCalendar();
                    time.setTime( this.dt );
                    task.setExecutingTime( time );
                    task.setModuleId( dependentTask.getModuleId() );
                    // Each dependent task gets its own module id and params but shares this
                    // runner's task id and time.
                    task.initTask( setup, this.taskId, dependentTask.getParams() );

                    long start = System.currentTimeMillis();

                    getLogger().info( "start task id => " + this.taskId + " at time " + TimeUtils.format( this.dt, "dd.MM.yyyy HH" ) );
                    task.startTask();

                    long end = System.currentTimeMillis();
                    getLogger().info( "task time : " + TimeUtils.formatDeltaTime( ( end - start ) / 1000 ) );
                }
            }
        }
        catch( Exception ex )
        {
            // An exception from any task ends the whole run here, so dependent tasks later in the
            // list are not started.
            getLogger().error( ex );
        }
    }

    /**
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return className;
    }
}
