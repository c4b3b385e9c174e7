/*
 * Carries one update task's fields for the updater services; UpdaterServiceImpl maps each task
 * found to an update-unit item.
 */
package ru.seltevo.bgbilling.kernel.updater.common.bean;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * An update task (a row of updater_task): the class that does it, its title, when it last ran and how.
 */
public class UpdaterTask
    extends Id
{
    /**
     * Reported by UpdaterServiceImpl as the unit id.
     */
    private String taskClass;
    private String title;
    private String comment;
    /**
     * May be null; the unit item then has no last run time.
     */
    private Date runDate;
    /**
     * Same enum as each run record's status; its constant name becomes the unit's
     * UpdaterUnitState.
     */
    private UpdaterTaskLogStatus status;

    public String getTaskClass()
    {
        return taskClass;
    }

    public void setTaskClass( String taskClass )
    {
        this.taskClass = taskClass;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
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
}
