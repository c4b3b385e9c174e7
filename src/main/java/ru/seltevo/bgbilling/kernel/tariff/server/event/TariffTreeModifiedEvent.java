/*
 * Event that a module's tariff tree changed. It is sent for all contracts via
 * Event.CONTRACT_GLOBAL, and the tree id is written as an XML attribute. The no-argument
 * constructor lets JAXB create it when unmarshalling.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class TariffTreeModifiedEvent
    extends Event
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( TariffTreeModifiedEvent.class );

    @XmlAttribute
    private int treeId;

    public TariffTreeModifiedEvent()
    {
    }

    public TariffTreeModifiedEvent( final int moduleId, final int treeId, final int userId )
    {
        super( moduleId, Event.CONTRACT_GLOBAL, userId );

        this.treeId = treeId;
    }

    public int getTreeId()
    {
        return treeId;
    }
}
