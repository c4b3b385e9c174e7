/*
 * Queue event whose module and plugin ids can be taken from a PoolEventPublisher, as PoolEvent
 * does for plain events.
 */
package ru.seltevo.bgbilling.kernel.event.common;

import ru.seltevo.bgbilling.kernel.event.PoolEventPublisher;

public abstract class PoolQueueEvent
    extends QueueEvent
{
    protected PoolQueueEvent()
    {}

    public PoolQueueEvent(final PoolEventPublisher<?> publisher, final int contractId, final int userId)
    {
        // The publisher's module and plugin ids are read once here and stored in the event.
        super(publisher.getModuleId(), publisher.getPluginId(), contractId, userId);
    }

    public PoolQueueEvent(final int moduleId, final int contractId, final int userId)
    {
        super(moduleId, contractId, userId);
    }
}
