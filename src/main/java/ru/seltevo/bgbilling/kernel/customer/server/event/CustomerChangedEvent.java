/*
 * Event that records a change to one customer field: it holds the customer id and the field's key
 * and value as strings, and passes the acting user id to the Event base class.
 */
package ru.seltevo.bgbilling.kernel.customer.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class CustomerChangedEvent extends Event
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(CustomerChangedEvent.class);

    private int customerId;
    private String fieldKey;
    private String fieldValue;

    /**
     * JAXB needs this no-argument constructor to unmarshal the event; it leaves the id at 0 and
     * both strings null.
     */
    public CustomerChangedEvent()
    {}

    public CustomerChangedEvent(int customerId, int userId, String fieldKey, String fieldValue)
    {
        // Passes 0 for the first two Event arguments and the user id as the third.
        super(0, 0, userId);
        this.customerId = customerId;
        this.fieldKey = fieldKey;
        this.fieldValue = fieldValue;
    }

    public int getCustomerId()
    {
        return customerId;
    }

    public String getFieldKey()
    {
        return fieldKey;
    }

    public String getFieldValue()
    {
        return fieldValue;
    }
}
