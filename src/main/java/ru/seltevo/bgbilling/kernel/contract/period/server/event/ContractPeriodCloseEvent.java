/*
 * Queue event that carries a contract period whose end has been reached, keyed to that period's
 * contract.
 */
package ru.seltevo.bgbilling.kernel.contract.period.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ContractPeriodCloseEvent
        extends QueueEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractPeriodCloseEvent.class);

    private ContractPeriod contractPeriod = null;

    protected ContractPeriodCloseEvent() {}

    /**
     * The period must not be null, since its contract id is read for the base event.
     */
    public ContractPeriodCloseEvent(ContractPeriod contractPeriod, int userId) {
        super(0, contractPeriod.getContractId(), userId);
        this.contractPeriod = contractPeriod;
    }

    public ContractPeriod getContractPeriod() {
        return contractPeriod;
    }
}
