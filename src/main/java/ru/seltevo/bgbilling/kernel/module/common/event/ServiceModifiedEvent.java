/*
 * Directory change event for a Service that holds its old and new versions; the JAXB annotations
 * let it be marshalled with Service as a known type.
 */
package ru.seltevo.bgbilling.kernel.module.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;

/**
 * Событие модификации услуги
 */
@XmlRootElement
@XmlSeeAlso(Service.class)
public class ServiceModifiedEvent extends DirectoryItemModifiedEvent<Service>
{

    /**
     * JAXB needs this no-argument constructor to create the object when unmarshalling.
     */
    public ServiceModifiedEvent()
    {
        super();
    }

    public ServiceModifiedEvent(int moduleId, int userId, Service oldItem, Service newItem)
    {
        super(moduleId, userId, oldItem, newItem);
    }
}
