/*
 * An ActionEvent consumer whose body may throw checked exceptions: accept runs acceptThrows and
 * shows any exception in an error dialog instead of propagating it.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import ru.seltevo.bgbilling.client.util.ClientUtils;

@FunctionalInterface
public interface BGThrowingConsumer
    extends Consumer<ActionEvent>
{
    @Override
    default void accept( ActionEvent elem )
    {
        try
        {
            acceptThrows( elem );
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    void acceptThrows( ActionEvent event )
        throws Exception;
}
