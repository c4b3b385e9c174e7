/*
 * A Runnable whose body may throw BGException: run calls runThrows and reports any exception in an
 * error dialog instead of letting it escape.
 */
package ru.seltevo.bgbilling.client.common;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;

@FunctionalInterface
public interface BGThrowingRunnable
    extends Runnable
{
    @Override
    default void run()
    {
        try
        {
            runThrows();
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    void runThrows()
        throws BGException;
}
