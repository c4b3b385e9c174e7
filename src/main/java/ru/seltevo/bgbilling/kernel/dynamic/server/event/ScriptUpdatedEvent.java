package ru.seltevo.bgbilling.kernel.dynamic.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

/**
 * Published to every application when dynamic classes were compiled anew, so that they drop what they loaded of
 * them.
 */
@XmlRootElement
public class ScriptUpdatedEvent
    extends Event
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ScriptUpdatedEvent.class);

    private List<String> classNames = new ArrayList<>();

    /**
     * No-argument constructor for JAXB.
     */
    protected ScriptUpdatedEvent()
    {
    }

    public ScriptUpdatedEvent(List<String> classNames)
    {
        // All three ids passed up are 0, so the event is tied to no contract or user.
        super(0, 0, 0);
        // The list is kept as given, not copied.
        this.classNames = classNames;
    }

    public List<String> getClassNames()
    {
        return classNames;
    }

    public void setClassNames(List<String> classNames)
    {
        this.classNames = classNames;
    }
}
