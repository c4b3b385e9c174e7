package ru.seltevo.common.function;

import java.util.function.Consumer;

/**
 * Consumer whose body may throw a checked exception; accept rethrows it wrapped in a
 * RuntimeException.
 */
@FunctionalInterface
public interface ThrowingConsumer<T>
    extends Consumer<T>
{
    void acceptThrows( T t )
        throws Exception;

    @Override
    default void accept( T t )
    {
        try
        {
            acceptThrows( t );
        }
        catch( RuntimeException ex )
        {
            // Rethrown as is so an unchecked exception is not wrapped twice; a checked one gets
            // exactly one RuntimeException.
            throw ex;
        }
        catch( Exception ex )
        {
            throw new RuntimeException( ex );
        }
    }
}
