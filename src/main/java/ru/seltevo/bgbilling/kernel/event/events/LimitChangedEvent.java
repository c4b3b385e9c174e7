/*
 * Queue event carrying a contract's new limit value, with the module and user arguments both fixed
 * at 0.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class LimitChangedEvent
        extends QueueEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(LimitChangedEvent.class);

    /**
     * Bound as an XML attribute rather than an element. When it is null, JAXB omits the attribute.
     */
    @XmlAttribute
    private BigDecimal newLimit;
    
    /**
     * Leaves newLimit null unless XML binding fills it.
     */
    protected LimitChangedEvent()
    {        
    }

    public LimitChangedEvent(int cid, BigDecimal newLimit)
    {
        super(0, cid, 0);
        this.newLimit = newLimit;
    }
    
    public BigDecimal getNewLimit()
    {
        return newLimit;
    }    
}
