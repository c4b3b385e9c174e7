/*
 * Declares start and stop, both marked with MBeanOperation and both allowed to throw any
 * exception.
 */
package ru.seltevo.bgbilling.kernel.application.server;

import ru.seltevo.common.jmx.MBeanOperation;

public interface Lifecycle
{
    @MBeanOperation
    void start()
        throws Exception;

    @MBeanOperation
    void stop()
        throws Exception;
}
