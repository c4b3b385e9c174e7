/*
 * Queue event reporting the removal of a contract tariff entry, which is identified by its id.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ContractTariffDeleteEvent extends QueueEvent {
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractTariffDeleteEvent.class);

    private int contractTariffId;

    protected ContractTariffDeleteEvent() {
    }

    /**
     * cid is passed as the contract id.
     */
    public ContractTariffDeleteEvent(int userId, int cid, int contractTariffId) {
        super(0, cid, userId);
        this.contractTariffId = contractTariffId;
    }

    public int getContractTariffId() {
        return contractTariffId;
    }
}
