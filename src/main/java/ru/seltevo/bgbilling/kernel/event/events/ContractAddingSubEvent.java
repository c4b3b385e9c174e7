/*
 * Local event raised when a sub-contract is attached to a super-contract, carrying both contracts
 * and a settable error message.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

/**
 *  Событие добавления субдоговора к супердоговору
 */
public class ContractAddingSubEvent
    extends LocalEvent
{
    private final Contract superContract;
    private final Contract subContract;

    private String error;

    public ContractAddingSubEvent( int userId, Contract superContract, Contract subContract )
    {
        // Uses the four-argument parent constructor with the super-contract's id in the third
        // position, so superContract must be non-null here.
        super(0, -1, superContract.getId(), userId);
        this.superContract = superContract;
        this.subContract = subContract;
    }

    /**
     * Reads this class's own error field, which stays null until setError is called.
     */
    @Override
    public String getError()
    {
        return error;
    }

    @Override
    public void setError( String error )
    {
        this.error = error;
    }

    public Contract getSuperContract()
    {
        return superContract;
    }

    public Contract getSubContract()
    {
        return subContract;
    }
}
