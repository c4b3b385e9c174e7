/*
 * Queue event for adding or changing a reserve; the reserve's contract id and the acting user go
 * to the superclass.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;

/**
 * {@link ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve}:
 * Добавить или изменить резерв.
 */
@XmlRootElement
public class ReserveEvent extends QueueEvent {

    private Reserve reserve;

    protected ReserveEvent() {
    }

    /**
     * A null reserve throws NullPointerException when its contract id is read.
     */
    public ReserveEvent(int userId, Reserve reserve) {

        super(0, reserve.getContractId(), userId);
        this.reserve = reserve;
    }

    public Reserve getReserve() {
        return reserve;
    }
}
