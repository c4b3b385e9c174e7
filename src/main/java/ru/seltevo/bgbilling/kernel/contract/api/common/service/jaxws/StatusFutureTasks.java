/*
 * Carries the request arguments for the status future tasks call as an XML element in the service
 * namespace: an entity type and an entity id, written in that order as propOrder sets. Field
 * access means JAXB reads and writes the two fields directly, so the getters and setters serve
 * Java callers only.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;

@XmlRootElement(name = "statusFutureTasks", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "statusFutureTasks", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "entityType",
    "entityId"
})
public class StatusFutureTasks {

    // Both child elements use an empty namespace, unlike the root element.
    @XmlElement(name = "entityType", namespace = "")
    private BGEntityType entityType;
    @XmlElement(name = "entityId", namespace = "")
    private int entityId;

    public BGEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(BGEntityType entityType) {
        this.entityType = entityType;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

}
