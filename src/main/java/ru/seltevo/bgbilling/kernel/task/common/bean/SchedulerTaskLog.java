/*
 * Carries one run's log entry between server and client. SchedulerManager inserts it into
 * scheduled_task_log and reads it back, converting the stored timestamps to milliseconds.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * One finished run of a scheduler task; times in milliseconds since the epoch.
 */
public class SchedulerTaskLog
{
	private int taskId;
	private String taskTitle;
	private long startTime;
	private long finishTime;

	@XmlAttribute
	public int getTaskId()
	{
		return taskId;
	}

	public void setTaskId( int taskId )
	{
		this.taskId = taskId;
	}

	@XmlAttribute
	public String getTaskTitle()
	{
		return taskTitle;
	}

	public void setTaskTitle( String taskTitle )
	{
		this.taskTitle = taskTitle;
	}

	@XmlAttribute
	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime( long startTime )
	{
		this.startTime = startTime;
	}

	@XmlAttribute
	public long getFinishTime()
	{
		return finishTime;
	}

	public void setFinishTime( long finishTime )
	{
		this.finishTime = finishTime;
	}

	/**
	 * Run time in milliseconds: for example, a start of 1000 and a finish of 4500 give 3500.
	 */
	public long getDuration()
	{
		return finishTime - startTime;
	}
}
