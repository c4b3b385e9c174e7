/*
 * Queue event that carries a contract period after it has been removed. The service publishes it
 * with the acting user's id only when the delete removed a row.
 */
package ru.seltevo.bgbilling.kernel.contract.period.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ContractPeriodDeleteEvent
    extends QueueEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractPeriodDeleteEvent.class);

    private ContractPeriod contractPeriod = null;

    protected ContractPeriodDeleteEvent() {}

    public ContractPeriodDeleteEvent(ContractPeriod contractPeriod, int userId) {
        super(0, contractPeriod.getContractId(), userId);
        this.contractPeriod = contractPeriod;
    }

    public ContractPeriod getContractPeriod() {
        return contractPeriod;
    }
}
