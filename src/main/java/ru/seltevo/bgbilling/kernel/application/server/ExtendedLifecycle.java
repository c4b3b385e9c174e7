/*
 * Adds init and destroy to the start and stop of Lifecycle, each marked as an MBean operation and
 * each allowed to throw.
 */
package ru.seltevo.bgbilling.kernel.application.server;

import ru.seltevo.common.jmx.MBeanOperation;

public interface ExtendedLifecycle
    extends Lifecycle
{
    @MBeanOperation
    void init()
        throws Exception;

    @MBeanOperation
    void destroy()
        throws Exception;
}
