/*
 * Event marking that a contract's tariffs changed. It is built with 0 for the other two ids, and
 * the no-argument constructor lets JAXB create it when unmarshalling.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ContractTariffChangedEvent
    extends Event
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ContractTariffChangedEvent.class );

    public ContractTariffChangedEvent()
    {
    }

    public ContractTariffChangedEvent( int contractId )
    {
        super( 0, contractId, 0 );
    }
}
