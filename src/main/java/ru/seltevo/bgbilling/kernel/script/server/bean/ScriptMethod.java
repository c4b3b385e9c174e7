/*
 * A callable that takes positional arguments and returns a result, or throws BGException.
 */
package ru.seltevo.bgbilling.kernel.script.server.bean;

import ru.seltevo.bgbilling.common.BGException;

public interface ScriptMethod
{
    Object invoke( Object[] args )
        throws BGException;
}
