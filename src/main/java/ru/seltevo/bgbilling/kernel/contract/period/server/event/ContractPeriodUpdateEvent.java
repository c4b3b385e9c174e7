/*
 * Queue event published after a contract period is inserted or updated, carrying the stored state
 * from before the write and the state that was written. On an insert the old period is null, so
 * the contract id is passed separately rather than read from it.
 */
package ru.seltevo.bgbilling.kernel.contract.period.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ContractPeriodUpdateEvent
    extends QueueEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractPeriodUpdateEvent.class);

    private ContractPeriod oldContractPeriod = null;
    private ContractPeriod newContractPeriod = null;

    protected ContractPeriodUpdateEvent() {}

    public ContractPeriodUpdateEvent(ContractPeriod oldContractPeriod, ContractPeriod newContractPeriod, int contractId, int userId) {
        super(0, contractId, userId);
        this.oldContractPeriod = oldContractPeriod;
        this.newContractPeriod = newContractPeriod;
    }

    public ContractPeriod getOldContractPeriod() {
        return oldContractPeriod;
    }

    public ContractPeriod getNewContractPeriod() {
        return newContractPeriod;
    }
}
