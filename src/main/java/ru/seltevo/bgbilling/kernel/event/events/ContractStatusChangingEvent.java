/*
 * Local event carrying the new contract status together with the original one. The contract id is
 * read from the new status, so that status must not be null.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

public class ContractStatusChangingEvent extends LocalEvent {
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractStatusChangingEvent.class);

    private ContractStatus status;
    private ContractStatus originalStatus;

    public ContractStatusChangingEvent(int userId, ContractStatus status, ContractStatus originalStatus) {
        super(0, status.getContractId(), userId);
        this.status = status;
        this.originalStatus = originalStatus;
    }

    public ContractStatus getStatus() {
        return status;
    }

    /**
     * проверка на то, что изменение статуса было вызвано через web
     * @deprecated - проверяем по userId == -1
     */
    @Deprecated
    public boolean isWeb() {
        // True only when the user id is -1; the deprecation note asks callers to test that
        // directly.
        return getUserId() == -1;
    }

    public ContractStatus getOriginalStatus() {
        return originalStatus;
    }
}
