/*
 * Queue event asking for a reserve to be closed; the reserve's contract id and the acting user go
 * to the superclass.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;

/**
 * {@link ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve}:
 * Закрыть резерв
 */
@XmlRootElement
public class ReserveCloseEvent extends QueueEvent {

    private Reserve reserve;

    protected ReserveCloseEvent() {
    }

    /**
     * Reads the contract id from the reserve, so a null reserve throws NullPointerException.
     */
    public ReserveCloseEvent(int userId, Reserve reserve) {

        super( 0, reserve.getContractId(), userId );
        this.reserve = reserve;
    }

    public Reserve getReserve() {
        return reserve;
    }
}
