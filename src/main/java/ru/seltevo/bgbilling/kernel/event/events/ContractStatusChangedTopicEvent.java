/*
 * Event announcing a newly assigned contract status. It extends Event directly, while the other
 * status events extend QueueEvent, LocalEvent or PoolEvent.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

/**
 * Сообщение когда был назначен новый статус договору.
 */
@XmlRootElement
public class ContractStatusChangedTopicEvent extends Event {
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractStatusChangedTopicEvent.class);

    private ContractStatus status;

    protected ContractStatusChangedTopicEvent() {
    }

    public ContractStatusChangedTopicEvent(ContractStatus status, int userId) {
        // The contract id is read from the status, so status must not be null.
        super(0, status.getContractId(), userId);
        this.status = status;
    }

    public ContractStatus getStatus() {
        return status;
    }
}
