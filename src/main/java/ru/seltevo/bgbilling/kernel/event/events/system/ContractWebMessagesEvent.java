package ru.seltevo.bgbilling.kernel.event.events.system;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

/**
 * Requested when the subscriber's web cabinet shows the balance: listeners (e.g. event scripts) add the messages
 * that the page shows the subscriber.
 */
@XmlRootElement
public class ContractWebMessagesEvent
    extends QueueEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ContractWebMessagesEvent.class );

    /**
     * Starts empty; getMessages returns this list itself, so listeners add to it in place.
     */
    private List<String> messages = new ArrayList<>();

    protected ContractWebMessagesEvent()
    {
    }

    public ContractWebMessagesEvent( int contractId )
    {
        // Only the contract is known, so the user id is 0, as is the module id.
        super( 0, contractId, 0 );
    }

    public List<String> getMessages()
    {
        return messages;
    }
}
