/*
 * Queue event that tells listeners a ptid for a contract and user; the module argument is fixed at
 * 0.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class PersonalTariffDeleteEvent
        extends QueueEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(PersonalTariffDeleteEvent.class);

    /**
     * The -1 stays only on instances made by the protected constructor. The public constructor
     * always sets ptid from its argument.
     */
    private int ptid = -1;

    protected PersonalTariffDeleteEvent()
    {

    }

    public PersonalTariffDeleteEvent(int userId, int cid, int ptid)
    {
        super(0, cid, userId);
        this.ptid = ptid;
    }

    public int getPtid()
    {
        return ptid;
    }
}
