/*
 * An event recording a Service before and after a change, tied through the Event base to a module,
 * contract and user.
 */
package ru.seltevo.oss.systems.inventory.service.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.oss.systems.inventory.service.common.bean.Service;

@XmlRootElement
public class ServiceModifiedEvent extends	Event	{
	private final Service oldService;
	private final Service newService;
	
	/**
	 * No-argument constructor for JAXB, leaving both services null.
	 */
	protected	ServiceModifiedEvent()	{
		oldService	=	null;
		newService	=	null;
	}
	
	public	ServiceModifiedEvent(int	moduleId,	int	contractId,	int	userId,
			Service	oldProduct,	Service	newProduct)	{
		super(moduleId,contractId,userId);
		this.oldService = oldProduct;
		this.newService = newProduct;
	}
	
	public Service getOldService() {
		return	oldService;
	}
	public Service getNewService() {
		return	newService;
	}
	
	
}
