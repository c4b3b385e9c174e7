/*
 * A JAXB-bound record of one service change: the Service before and after, with a state value for
 * each. Its final fields are read through getters and bound by field access.
 */
package ru.seltevo.oss.systems.inventory.service.common.event;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.systems.inventory.service.common.bean.Service;

@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceEntry {
	final Service oldService, newService;
	/**
	 * The states go out as XML attributes; the two Service fields, with field access, go out as
	 * elements.
	 */
	@XmlAttribute	final short oldState, newState;
	
	/**
	 * No-argument constructor for JAXB; services start null and states at -1.
	 */
	protected ServiceEntry() {
		oldService = null;
		newService = null;
		this.oldState = -1;
		this.newState = -1;
	}
	/**
	 * Arguments map in order: oldProduct and newProduct to the service fields, the device states
	 * to oldState and newState.
	 */
	public ServiceEntry(Service oldProduct, Service newProduct, short oldDeviceState, short newDeviceState) {
		this.oldService = oldProduct;
		this.newService = newProduct;
		this.oldState = oldDeviceState;
		this.newState = newDeviceState;
	}
	
	public Service getOldService() {
		return oldService;
		}
	public Service getNewService() {
		return newService;
	}
	public short getOldState() {
		return oldState;
	}
	public short getNewState() {
		return newState;
	}
	@Override
	public String toString() {
		return "ServiceEntry [oldService=" + oldService + ", newService=" + newService + ", oldState=" + oldState + ", newState=" + newState + "]";
	}
}
