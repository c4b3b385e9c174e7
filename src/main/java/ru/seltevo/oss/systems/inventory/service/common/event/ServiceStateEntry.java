/*
 * An immutable JAXB-bound record giving a service's id, its spec id and a device state, all
 * written as XML attributes.
 */
package ru.seltevo.oss.systems.inventory.service.common.event;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceStateEntry 
{	
	@XmlAttribute	public final int serviceId;
	@XmlAttribute	public final int serviceSpecId;
	@XmlAttribute	public final short deviceState;
	
	/**
	 * No-argument constructor for JAXB; ids start at -1 and deviceState at -1000.
	 */
	protected	ServiceStateEntry()	{
		this.serviceId = -1;
		this.serviceSpecId = -1;
		this.deviceState = -1000;
	}
	
	public ServiceStateEntry(int serviceId, int serviceSpecId, short state) {
		this.serviceId = serviceId;
		this.serviceSpecId = serviceSpecId;
		this.deviceState = state;
	}
	
	@Override
	public String toString() {
		return "ServiceEntry [serviceId=" + serviceId + ", serviceSpecId=" + serviceSpecId + ", deviceState=" + deviceState + "]";
	}
}
