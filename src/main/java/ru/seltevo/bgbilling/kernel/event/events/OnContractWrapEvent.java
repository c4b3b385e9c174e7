/*
 * Local event that links the old contract id, held by the parent, to a new contract id and a wrap
 * date. Module and user are passed as 0.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class OnContractWrapEvent
        extends LocalEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(OnContractWrapEvent.class);
    private int newCid;
    private Date wrapDate;

    protected OnContractWrapEvent()
    {

    }

    public OnContractWrapEvent(int oldCid, int newCid, Date wrapDate)
    {
        super(0, oldCid, 0);
        this.newCid = newCid;
        this.wrapDate = wrapDate;
    }

    public int getNewContractId()
    {
        return newCid;
    }

    /**
     * Returns exactly what getNewContractId returns, and new code should call that method instead.
     */
    @Deprecated
    public int getNewContractID()
    {
        return newCid;
    }

    public Date getWrapDate()
    {
        return wrapDate;
    }
}
