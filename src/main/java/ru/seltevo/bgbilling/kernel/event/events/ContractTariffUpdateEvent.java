/*
 * Queue event carrying a contract tariff and the caller's isAddTariff flag for that contract.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ContractTariffUpdateEvent extends QueueEvent {
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractTariffUpdateEvent.class);

    private ContractTariff contractTariff;
    /**
     * Set only by the constructor; the event never derives it from the tariff.
     */
    private boolean isAddTariff;

    protected ContractTariffUpdateEvent() {
    }

    public ContractTariffUpdateEvent(int userId, int contractId, ContractTariff contractTariff, boolean isAddTariff) {
        super(0, contractId, userId);
        this.contractTariff = contractTariff;
        this.isAddTariff = isAddTariff;
    }

    public ContractTariff getContractTariff() {
        return contractTariff;
    }

    public boolean isAddTariff() {
        return isAddTariff;
    }
}
