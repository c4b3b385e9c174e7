/*
 * Pool event carrying a contract's old and new status side by side. The contract id is passed in
 * separately instead of being read from either status, so the constructor does not dereference
 * them.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.event.common.PoolEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ContractStatusModifiedEvent extends PoolEvent {
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractStatusModifiedEvent.class);

    /**
     * Final, so both statuses are fixed once the event is built.
     */
    private final ContractStatus oldContractStatus;
    private final ContractStatus newContractStatus;

    /**
     * Final fields must be assigned in every constructor, so the no-argument one sets both to
     * null.
     */
    protected ContractStatusModifiedEvent() {
        oldContractStatus = null;
        newContractStatus = null;
    }

    public ContractStatusModifiedEvent(final int contractId, final int userId, final ContractStatus oldContractStatus,
                                       final ContractStatus newContractStatus) {
        super(0, contractId, userId);
        this.oldContractStatus = oldContractStatus;
        this.newContractStatus = newContractStatus;
    }

    public ContractStatus getOldContractStatus() {
        return oldContractStatus;
    }

    public ContractStatus getNewContractStatus() {
        return newContractStatus;
    }
}
