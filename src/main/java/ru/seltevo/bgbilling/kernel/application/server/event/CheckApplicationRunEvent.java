/*
 * Event that carries an application id, serialised as an XML root element with applicationId as an
 * attribute. Its serialVersionUID is computed from the class by SerialUtils. The EventType
 * annotation sets delivery mode 1 and noLocal.
 */
package ru.seltevo.bgbilling.kernel.application.server.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.EventType;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
@EventType(deliveryMode = 1, noLocal = true)
public class CheckApplicationRunEvent extends Event
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(CheckApplicationRunEvent.class);

    @XmlAttribute
    private int applicationId;

    /**
     * JAXB needs a no-argument constructor to unmarshal; applicationId stays 0 until the attribute
     * is bound.
     */
    @SuppressWarnings("unused")
    protected CheckApplicationRunEvent()
    {
    }

    public CheckApplicationRunEvent(int applicationId)
    {
        this.applicationId = applicationId;
    }

    public int getApplicationId()
    {
        return applicationId;
    }
}
