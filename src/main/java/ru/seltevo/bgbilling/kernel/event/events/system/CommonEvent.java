package ru.seltevo.bgbilling.kernel.event.events.system;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

/**
 * Local event of a contract that the kernel hands on to each module of the contract.
 */
public abstract class CommonEvent
    extends LocalEvent
{
    /**
     * Unlike most events, the module id is passed up as given, not 0.
     */
    protected CommonEvent(int moduleId, int contractId, int userId)
    {
        super(moduleId, contractId, userId);
    }
}
