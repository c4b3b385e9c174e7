/*
 * Tells listeners that an object moves to another contract; it holds the object id and the target
 * contract id, and the source contract serves as the event's contract.
 */
package ru.seltevo.bgbilling.kernel.event.events.system;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

public class ObjectMoveEvent
    extends LocalEvent
{
    private int objectId;

    private int toContractId;

    public ObjectMoveEvent(int uid, int contractId, int objectId, int contractIdTo)
    {
        super(0, contractId, uid);
        
        this.objectId = objectId;
        this.toContractId = contractIdTo;
    }

    public int getObjectId()
    {
        return objectId;
    }

    public int getToContractId()
    {
        return toContractId;
    }
}
