/*
 * Holds one run-queue row as a JAXB bean for the client. SchedulerManager lists these through
 * RunTaskDataManager, and deleteCurrentRunTask removes one by its id.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * A task in the run queue (scheduled_task_run): waiting, or executed since its start time.
 */
public class RunningTask
	extends Id
{
	private String description;
	private boolean executed;
	private Date startTime;

	@XmlAttribute
	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	@XmlAttribute
	public boolean isExecuted()
	{
		return executed;
	}

	public void setExecuted( boolean executed )
	{
		this.executed = executed;
	}

	@XmlAttribute
	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime( Date startTime )
	{
		this.startTime = startTime;
	}
}
