/*
 * Queue event that names only the contract whose services changed and carries no payload of its
 * own.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ContractServicesChangedEvent extends QueueEvent {
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractServicesChangedEvent.class);

    public ContractServicesChangedEvent() {
    }

    /**
     * Passes 0 in the place where the other events pass the user id.
     */
    public ContractServicesChangedEvent(int contractId) {
        super(0, contractId, 0);
    }
}
