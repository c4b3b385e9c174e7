/*
 * Event raised for a deleted customer; it holds the customer id and passes the acting user id to
 * the Event base class.
 */
package ru.seltevo.bgbilling.kernel.customer.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class CustomerDeletedEvent extends Event
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(CustomerDeletedEvent.class);

    private int customerId;

    /**
     * Used by JAXB on unmarshal; customerId stays 0 until it is set.
     */
    public CustomerDeletedEvent()
    {}

    public CustomerDeletedEvent(int customerId, int userId)
    {
        super(0, 0, userId);
        this.customerId = customerId;
    }

    public int getCustomerId()
    {
        return customerId;
    }

}
