/*
 * Carries one scheduler task between client and server as a JAXB bean. Simple values are written
 * as XML attributes; the period, parameters and dependent tasks are written as elements.
 * SchedulerManager fills it from a table row and writes it back, and TaskEditor copies it into its
 * form and back into the same object. The module is split into moduleId and isPlugin, which are
 * joined again as "p" plus the id for a plugin.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

/**
 * A scheduler task as the client edits it (a row of scheduled_tasks). The schedule fields are bit masks, as
 * Utils.packValues makes them: month, day of month and day of week from 1, hour and minute from 0; 0 means every
 * value. A batch task has module id -2 and runs its dependent tasks.
 */
public class LightweightTaskData
	extends IdTitle
	implements Cloneable
{
	private String comment;
	private String className;
	/**
	 * Stays -1 until set; SchedulerManager also passes -1 as the fallback when the module column
	 * can't be parsed.
	 */
	private int moduleId = -1;
	private String moduleName;
	private boolean isPlugin;
	private int month;
	private int day;
	private int dayOfWeek;
	private int hour;
	/**
	 * A long, unlike the other masks, since minutes 0 to 59 need 60 bits.
	 */
	private long min;
	/**
	 * May be null; SchedulerManager then stores both dates as NULL.
	 */
	private Period period;
	private String params;
	/**
	 * A new task starts at priority 5, the value TaskEditor also stores when no priority is
	 * chosen.
	 */
	private int priority = 5;
	private TaskStatus taskStatus = TaskStatus.ENABLE;
	/**
	 * Starts as an empty list. The setter and clone allow null, and SchedulerManager stores an
	 * empty or null list as NULL.
	 */
	private List<DependentTask> dependentTasks = new ArrayList<>();

	public LightweightTaskData()
	{
	}

	public LightweightTaskData( int id, String title )
	{
		super( id, title );
	}

	@XmlAttribute
	public String getComment()
	{
		return comment;
	}

	public void setComment( String comment )
	{
		this.comment = comment;
	}

	@XmlAttribute
	public String getClassName()
	{
		return className;
	}

	public void setClassName( String className )
	{
		this.className = className;
	}

	@XmlAttribute
	public int getModuleId()
	{
		return moduleId;
	}

	public void setModuleId( int moduleId )
	{
		this.moduleId = moduleId;
	}

	@XmlAttribute
	public String getModuleName()
	{
		return moduleName;
	}

	public void setModuleName( String moduleName )
	{
		this.moduleName = moduleName;
	}

	@XmlAttribute
	public boolean isPlugin()
	{
		return isPlugin;
	}

	public void setPlugin( boolean plugin )
	{
		isPlugin = plugin;
	}

	@XmlAttribute
	public int getMonth()
	{
		return month;
	}

	public void setMonth( int month )
	{
		this.month = month;
	}

	@XmlAttribute
	public int getDay()
	{
		return day;
	}

	public void setDay( int day )
	{
		this.day = day;
	}

	@XmlAttribute
	public int getDayOfWeek()
	{
		return dayOfWeek;
	}

	public void setDayOfWeek( int dayOfWeek )
	{
		this.dayOfWeek = dayOfWeek;
	}

	@XmlAttribute
	public int getHour()
	{
		return hour;
	}

	public void setHour( int hour )
	{
		this.hour = hour;
	}

	@XmlAttribute
	public long getMin()
	{
		return min;
	}

	public void setMin( long min )
	{
		this.min = min;
	}

	@XmlElement
	public Period getPeriod()
	{
		return period;
	}

	public void setPeriod( Period period )
	{
		this.period = period;
	}

	@XmlElement
	public String getParams()
	{
		return params;
	}

	public void setParams( String params )
	{
		this.params = params;
	}

	@XmlAttribute
	public int getPriority()
	{
		return priority;
	}

	public void setPriority( int priority )
	{
		this.priority = priority;
	}

	@XmlAttribute
	public TaskStatus getTaskStatus()
	{
		return taskStatus;
	}

	public void setTaskStatus( TaskStatus taskStatus )
	{
		this.taskStatus = taskStatus;
	}

	@XmlElement
	public List<DependentTask> getDependentTasks()
	{
		return dependentTasks;
	}

	public void setDependentTasks( List<DependentTask> dependentTasks )
	{
		this.dependentTasks = dependentTasks;
	}

	/**
	 * A copy with its own list of the same dependent tasks, so the copy's list can change alone.
	 */
	@Override
	public LightweightTaskData clone()
	{
		try
		{
			LightweightTaskData result = (LightweightTaskData)super.clone();
			// The list is copied but its DependentTask objects are shared, and a null list stays
			// null.
			result.dependentTasks = dependentTasks != null ? new ArrayList<>( dependentTasks ) : null;
			return result;
		}
		catch( CloneNotSupportedException e )
		{
			// Turned into an unchecked exception so that clone needs no throws clause.
			throw new IllegalStateException( e );
		}
	}
}
