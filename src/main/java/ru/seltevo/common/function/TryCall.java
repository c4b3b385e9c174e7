package ru.seltevo.common.function;

import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Client action whose body may throw; call() shows any exception in an error dialog and does not
 * rethrow it.
 */
@FunctionalInterface
public interface TryCall
{
    void callThrows()
        throws Exception;

    default void call()
    {
        try
        {
            callThrows();
        }
        catch( Exception ex )
        {
            // Exceptions end here; Errors are not caught and still reach the caller.
            ClientUtils.showErrorMessageDialog( ex );
        }
    }
}
