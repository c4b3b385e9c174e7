/*
 * Local event carrying two contract statuses and the original one, plus a processed flag that
 * handlers can set. The contract id is read from status1, so status1 must not be null when the
 * event is built.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

public class ContractSetStatusLogicEvent extends LocalEvent {
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractSetStatusLogicEvent.class);

    /**
     * Starts false, and setProcessed is the only way to change it, so it reads true only after
     * some handler has set it.
     */
    private boolean isProcessed = false;
    private ContractStatus status1;
    private ContractStatus status2;
    private ContractStatus originalStatus;

    public ContractSetStatusLogicEvent(int userId, ContractStatus status1, ContractStatus status2, ContractStatus originalStatus) {
        super(0, status1.getContractId(), userId);
        this.status1 = status1;
        this.status2 = status2;
        this.originalStatus = originalStatus;
    }

    public void setProcessed(boolean isProcessed) {
        this.isProcessed = isProcessed;
    }

    public ContractStatus getStatus1() {
        return status1;
    }

    public ContractStatus getStatus2() {
        return status2;
    }

    public boolean isProcessed() {
        return isProcessed;
    }

    public ContractStatus getOriginalStatus() {
        return originalStatus;
    }
}
