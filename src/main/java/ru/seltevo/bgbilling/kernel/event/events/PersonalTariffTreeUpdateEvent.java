/*
 * Queue event carrying a ptid for a contract and user, with the module argument fixed at 0.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class PersonalTariffTreeUpdateEvent
        extends QueueEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(PersonalTariffTreeUpdateEvent.class);

    /**
     * Holds -1 only when the protected no-arg constructor is used. Otherwise it holds the value
     * passed in, which this class never checks.
     */
    private int ptid = -1;

    protected PersonalTariffTreeUpdateEvent()
    {

    }

    public PersonalTariffTreeUpdateEvent(int userId, int cid, int ptid)
    {
        super(0, cid, userId);
        this.ptid = ptid;
    }

    public int getPtid()
    {
        return ptid;
    }
}
