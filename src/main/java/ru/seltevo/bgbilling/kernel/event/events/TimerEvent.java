/*
 * Queue event for a contract that carries a single int flag; module and user are both fixed at 0.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class TimerEvent
        extends QueueEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(TimerEvent.class);

    /**
     * Stored unchanged and never interpreted by this class; 0 when built through the protected
     * constructor.
     */
    private int flag;

    protected TimerEvent()
    {
    }

    public TimerEvent(int cid, int flag)
    {
        super(0, cid, 0);
        this.flag = flag;
    }

    public int getFlag()
    {
        return flag;
    }

}
