/*
 * Records which SNMP index a port of a device had during a time window from timeFrom to timeTo,
 * with Id supplying the record id. Every property is written as an XML attribute.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.Id;

/**
 * Привязка индекса SNMP в разрезе времени
 *
 */
public class DeviceInterfaceIndex
	extends Id
	implements Resource, GuiTitlable
{
	private int deviceId;
	private int port;
	private Date timeFrom;
	private Date timeTo;
	private int index;

	@XmlAttribute
	public int getDeviceId()
	{
		return deviceId;
	}
	public void setDeviceId( int deviceId )
	{
		this.deviceId = deviceId;
	}

	@XmlAttribute
	public int getPort()
	{
		return port;
	}

	public void setPort( int port )
	{
		this.port = port;
	}

	@XmlAttribute
	public Date getTimeFrom()
	{
		return timeFrom;
	}

	public void setTimeFrom( Date timeFrom )
	{
		this.timeFrom = timeFrom;
	}

	@XmlAttribute
	public Date getTimeTo()
	{
		return timeTo;
	}

	public void setTimeTo( Date timeTo )
	{
		this.timeTo = timeTo;
	}

	@XmlAttribute
	public int getIndex()
	{
		return index;
	}

	public void setIndex( int index )
	{
		this.index = index;
	}

	/**
	 * The title is whatever toString yields, so changing toString here or in a superclass changes
	 * what the GUI shows.
	 */
	@Override
	public String getGuiTitle()
	{
		return toString();
	}
}
