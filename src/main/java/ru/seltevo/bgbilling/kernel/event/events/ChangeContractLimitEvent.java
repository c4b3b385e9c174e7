package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

/**
 * Sent before a contract's limit is changed; a handler refuses the change with a message, or marks
 * the event processed when it changed the limit itself.
 */
@XmlRootElement
public class ChangeContractLimitEvent
    extends LocalEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ChangeContractLimitEvent.class );

    private String message;

    /**
     * False until a handler that changed the limit itself sets it.
     */
    private boolean processed;

    protected ChangeContractLimitEvent()
    {
    }

    /**
     * contractId comes first here, unlike the events that take userId first; module id is 0.
     */
    public ChangeContractLimitEvent( int contractId, int userId )
    {
        super( 0, contractId, userId );
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage( String message )
    {
        this.message = message;
    }

    public boolean isProcessed()
    {
        return processed;
    }

    public void setProcessed( boolean processed )
    {
        this.processed = processed;
    }
}
