/*
 * Event whose module and plugin ids can be taken from a PoolEventPublisher, so that events from
 * one publisher share them.
 */
package ru.seltevo.bgbilling.kernel.event.common;

import ru.seltevo.bgbilling.kernel.event.PoolEventPublisher;

public abstract class PoolEvent
        extends Event
{
    protected PoolEvent()
    {
    }

    public PoolEvent( final PoolEventPublisher<?> publisher, final int contractId, final int userId )
    {
        // The publisher supplies moduleId and pluginId; the contract and user come from the
        // arguments.
        super( publisher.getModuleId(), publisher.getPluginId(), contractId, userId );
    }

    public PoolEvent( final int moduleId, final int contractId, final int userId )
    {
        super( moduleId, contractId, userId );
    }
}
