/*
 * Event signalling changed services, raised with global contract scope for the given user. It
 * carries no further data.
 */
package ru.seltevo.bgbilling.kernel.module.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ServicesChangedEvent
    extends Event
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ModulesChangedEvent.class );

    /**
     * No-argument constructor for JAXB unmarshalling.
     */
    protected ServicesChangedEvent()
    {
    }

    public ServicesChangedEvent(final int userId)
    {
        super( 0, Event.CONTRACT_GLOBAL, userId );
    }
}
