package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

/**
 * Sent before a parameter of a contract object changes; a handler vetoes the change by setting an
 * error.
 */
@XmlRootElement
public class ContractObjectParameterBeforeUpdateEvent
    extends LocalEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ContractObjectParameterBeforeUpdateEvent.class );

    private EntityAttr value;

    protected ContractObjectParameterBeforeUpdateEvent()
    {
    }

    /**
     * userId comes first here but goes after contractId in the super call; module id is 0.
     */
    public ContractObjectParameterBeforeUpdateEvent( int userId, int contractId, EntityAttr value )
    {
        super( 0, contractId, userId );

        this.value = value;
    }

    public EntityAttr getValue()
    {
        return value;
    }
}
