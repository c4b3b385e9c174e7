package ru.seltevo.common.function;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Function whose body may throw BGException.
 */
@FunctionalInterface
public interface ThrowingFunction<A, B>
{
    /**
     * Other checked exceptions must be caught or wrapped inside the body.
     */
    B applyThrows( A a )
        throws BGException;
}
