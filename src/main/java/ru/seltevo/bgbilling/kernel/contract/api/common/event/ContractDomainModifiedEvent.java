/*
 * Signals that a contract moved from oldDomainId to newDomainId, handing 0, the contract id and
 * the user id to Event.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;

@XmlRootElement
public class ContractDomainModifiedEvent
    extends Event
{
    private int oldDomainId;
    private int newDomainId;

    /**
     * No-arg constructor used by JAXB when unmarshalling; both domain ids stay 0.
     */
    protected ContractDomainModifiedEvent()
    {
    }

    public ContractDomainModifiedEvent(int contractId, int oldDomainId, int newDomainId, int userId)
    {
        super(0, contractId, userId);
        this.oldDomainId = oldDomainId;
        this.newDomainId = newDomainId;
    }

    public int getOldDomainId()
    {
        return oldDomainId;
    }

    public int getNewDomainId()
    {
        return newDomainId;
    }

}
