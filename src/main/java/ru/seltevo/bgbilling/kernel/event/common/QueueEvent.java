/*
 * Base of events sent through queues; it adds no state and passes its constructor arguments
 * straight to Event.
 */
package ru.seltevo.bgbilling.kernel.event.common;

import ru.seltevo.common.SerialUtils;

public abstract class QueueEvent
    extends Event
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(QueueEvent.class);

    protected QueueEvent()
    {}

    public QueueEvent(final int moduleId, final int pluginId, final int contractId, final int userId)
    {
        super(moduleId, pluginId, contractId, userId);
    }

    public QueueEvent(final int moduleId, final int contractId, final int userId)
    {
        // Leaves the plugin id at -1.
        super(moduleId, contractId, userId);
    }
}
