/*
 * XML-mapped event announcing that a module's configuration changed; it carries the module id and
 * user id, and uses CONTRACT_GLOBAL as its contract.
 */
package ru.seltevo.bgbilling.kernel.event.events.system;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ModuleConfigModifiedEvent
    extends Event
{
    private static final long serialVersionUID = 
        SerialUtils.generateSerialVersionUID(ModuleConfigModifiedEvent.class);

    /**
     * Left empty for JAXB, which needs a no-argument constructor.
     */
    protected ModuleConfigModifiedEvent()
    {
    }

    public ModuleConfigModifiedEvent(
        final int moduleId, final int userId)
    {
        super(moduleId, CONTRACT_GLOBAL, userId);
    }
}
