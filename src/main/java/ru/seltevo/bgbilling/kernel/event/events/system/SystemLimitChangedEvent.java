/*
 * XML-mapped event holding a contract's new limit, which is written as an XML attribute and read
 * through getNewLimit.
 */
package ru.seltevo.bgbilling.kernel.event.events.system;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

/**
 * Событие об изменении лимита на системе.
 */
@XmlRootElement
public class SystemLimitChangedEvent
    extends Event
{
    private static final long serialVersionUID =
        SerialUtils.generateSerialVersionUID(SystemLimitChangedEvent.class);
    
    @XmlAttribute
    private BigDecimal newLimit;

    /**
     * No-argument form for JAXB; it leaves newLimit null.
     */
    protected SystemLimitChangedEvent()
    {
    }
    
    /**
     * @param cid ИД договора
     *  
     * @param newLimit новый лимит
     */
    public SystemLimitChangedEvent(int cid, BigDecimal newLimit)
    {
        // Zero goes into the position where the other events in this package pass a user id.
        super(0, cid, 0);
        this.newLimit = newLimit;
    }

    public BigDecimal getNewLimit()
    {
        return newLimit;
    }
}
