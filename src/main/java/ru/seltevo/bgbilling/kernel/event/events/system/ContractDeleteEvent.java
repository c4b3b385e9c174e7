package ru.seltevo.bgbilling.kernel.event.events.system;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

/**
 * Local event raised when a contract, or a module on it, is deleted: first as a check (a listener refuses through
 * setError), then to clean up.
 */
public class ContractDeleteEvent
    extends LocalEvent
{
    /**
     * True for the checking pass, false for the cleanup pass.
     */
    private final boolean check;

    /**
     * userId comes before contractId here, the reverse of the super call.
     */
    public ContractDeleteEvent(int moduleId, int userId, int contractId, boolean check)
    {
        super(moduleId, contractId, userId);
        this.check = check;
    }

    public boolean isCheck()
    {
        return check;
    }
}
