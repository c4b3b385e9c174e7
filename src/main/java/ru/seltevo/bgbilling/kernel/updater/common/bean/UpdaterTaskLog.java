/*
 * Plain holder of one run record; UpdaterTaskServiceImpl returns lists of these for a task, and
 * the run's text is fetched separately by this record's id.
 */
package ru.seltevo.bgbilling.kernel.updater.common.bean;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * A run of an update task (a row of updater_task_log): when, by whom and how it ended.
 */
public class UpdaterTaskLog
    extends Id
{
    /**
     * Id of the UpdaterTask this run belongs to.
     */
    private int taskId;
    private Date runDate;
    private UpdaterTaskLogStatus status;
    private int userId;

    public int getTaskId()
    {
        return taskId;
    }

    public void setTaskId( int taskId )
    {
        this.taskId = taskId;
    }

    public Date getRunDate()
    {
        return runDate;
    }

    public void setRunDate( Date runDate )
    {
        this.runDate = runDate;
    }

    public UpdaterTaskLogStatus getStatus()
    {
        return status;
    }

    public void setStatus( UpdaterTaskLogStatus status )
    {
        this.status = status;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId( int userId )
    {
        this.userId = userId;
    }
}
