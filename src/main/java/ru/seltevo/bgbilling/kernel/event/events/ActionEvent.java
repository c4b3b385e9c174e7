package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

/**
 * An old XML action run on a contract (setting action.event_&lt;module&gt;_&lt;action&gt;).
 */
@Deprecated
public abstract class ActionEvent
    extends QueueEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ActionEvent.class);

    private String module;
    private String action;

    /**
     * No-argument constructor for deserialization.
     */
    protected ActionEvent()
    {
    }

    public ActionEvent(String module, String action, int contractId, int userId)
    {
        // Module id 0; the module is named by the string instead.
        super(0, contractId, userId);
        this.module = module;
        this.action = action;
    }

    public String getModule()
    {
        return module;
    }

    public String getAction()
    {
        return action;
    }

    /**
     * The error a listener reported, null when none.
     */
    public String getError()
    {
        // Always null at this level; a subclass may override it to report an error.
        return null;
    }
}
