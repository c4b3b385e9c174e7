/*
 * An event for a modified ServiceSpec directory item. The base class holds module, user and the
 * old and new items, and @XmlSeeAlso makes ServiceSpec known to JAXB for those generic items.
 */
package ru.seltevo.oss.systems.inventory.service.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.systems.inventory.service.common.bean.ServiceSpec;

@XmlRootElement
@XmlSeeAlso(value = { ServiceSpec.class })
public class ServiceSpecModifiedEvent extends DirectoryItemModifiedEvent<ServiceSpec> {
	protected ServiceSpecModifiedEvent(){}
	public ServiceSpecModifiedEvent(int moduleId, int userId, ServiceSpec oldItem, ServiceSpec newItem) {
		super(moduleId, userId, oldItem, newItem);
	}
}
