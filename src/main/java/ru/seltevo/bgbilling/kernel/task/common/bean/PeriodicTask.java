package ru.seltevo.bgbilling.kernel.task.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.Id;

/**
 * A periodic task that is running now (scheduled_periodic_run): how many of its runs are going on.
 */
public class PeriodicTask
	extends Id
{
	private String description;
	/**
	 * The number of runs of this periodic task that are going on now.
	 */
	private int amount;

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
	public int getAmount()
	{
		return amount;
	}

	public void setAmount( int amount )
	{
		this.amount = amount;
	}
}
