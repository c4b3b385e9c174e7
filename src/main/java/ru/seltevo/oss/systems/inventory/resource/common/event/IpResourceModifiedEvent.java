/*
 * An event reporting a change to one IP resource within a category. It records the module and user
 * and is raised at CONTRACT_GLOBAL scope, not for a single contract. Both IDs are JAXB attributes
 * and never change after construction.
 */
package ru.seltevo.oss.systems.inventory.resource.common.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Событие изменения ip-ресурсов категории.
 */
@XmlRootElement
public class IpResourceModifiedEvent extends Event {

    @XmlAttribute
    private final int ipResourceCategoryId;

    @XmlAttribute
    private final int ipResourceId;

    /**
     * Конструктор для десериализации.
     */
    protected IpResourceModifiedEvent() {
        // Placeholder values that hold until the binder fills the attributes.
        this.ipResourceCategoryId = -1;
        this.ipResourceId = -1;
    }

    public IpResourceModifiedEvent(int moduleId, int userId, int ipResourceCategoryId, int ipResourceId) {
        // CONTRACT_GLOBAL fills the contract argument, so the event is not tied to any single
        // contract.
        super(moduleId, CONTRACT_GLOBAL, userId);

        this.ipResourceCategoryId = ipResourceCategoryId;
        this.ipResourceId = ipResourceId;
    }

    public int getIpResourceId() {
        return ipResourceId;
    }

    public int getIpResourceCategoryId() {
        return ipResourceCategoryId;
    }
}
