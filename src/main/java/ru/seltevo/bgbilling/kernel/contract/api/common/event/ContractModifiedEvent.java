/*
 * Signals a change to a contract; the constructor takes userId before contractId but hands them to
 * Event as 0, contractId, userId.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;

@XmlRootElement
public class ContractModifiedEvent
    extends Event
{
    protected ContractModifiedEvent()
    {
    }

    public ContractModifiedEvent(int userId, int contractId)
    {
        super(0, contractId, userId);
    }
}
