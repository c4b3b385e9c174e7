package ru.seltevo.common.function;

import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Client check whose body may throw; call() shows any exception in an error dialog and answers
 * false.
 */
@FunctionalInterface
public interface TryCallBoolean
{
    boolean callThrows()
        throws Exception;

    default boolean call()
    {
        try
        {
            return callThrows();
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
            // A failed check counts as false, so the caller treats an error like a refusal.
            return false;
        }
    }
}
