/*
 * JAXB request wrapper for the removeReserveDate operation. The root and type names are in the
 * service namespace, while resourceId is an unqualified element. Field access lets JAXB read the
 * private field directly; the accessors serve Java callers.
 */
package ru.seltevo.bgbilling.kernel.resource.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "removeReserveDate",
        namespace = "http://service.common.resource.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "removeReserveDate",
        namespace = "http://service.common.resource.kernel.bgbilling.seltevo.ru/")
public class RemoveReserveDate {

    /**
     * Stays 0 if the element is absent when unmarshalled.
     */
    @XmlElement(name = "resourceId", namespace = "")
    private int resourceId;

    public int getResourceId() {
        return this.resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

}
