/*
 * Queue event that can carry an error text back to its sender through the getter and setter of
 * ErrorReturnableEvent; the error starts as null and is set only through setError.
 */
package ru.seltevo.bgbilling.kernel.event.common;

import ru.seltevo.bgbilling.kernel.event.ErrorReturnableEvent;
import ru.seltevo.common.SerialUtils;

public abstract class LocalEvent
    extends QueueEvent
    implements ErrorReturnableEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(LocalEvent.class);

    private String error;

    /**
     * Leaves every id and the timestamp at -1 through the Event no-argument constructor.
     */
    protected LocalEvent()
    {}

    public LocalEvent(final int moduleId, final int pluginId, final int contractId, final int userId)
    {
        super(moduleId, pluginId, contractId, userId);
    }

    public LocalEvent(final int moduleId, final int contractId, final int userId)
    {
        super(moduleId, contractId, userId);
    }

    @Override
    public String getError()
    {
        return error;
    }

    @Override
    public void setError(final String error)
    {
        this.error = error;
    }
}
