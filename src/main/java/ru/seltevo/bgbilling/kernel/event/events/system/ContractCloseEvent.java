/*
 * Carries a contract close request to listeners: the closing date, a check flag, and an error text
 * that a listener can set and the sender can read back afterwards.
 */
package ru.seltevo.bgbilling.kernel.event.events.system;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

public class ContractCloseEvent
    extends LocalEvent
{
    /**
     * Fixed at construction; no setter exists for it.
     */
    private boolean check;
    private String error;
    private Date date;

    public ContractCloseEvent(int uid, int cid, Date date, boolean check)
    {
        super(0, cid, uid);
        
        this.check = check;
        this.date = date;
    }

    @Override
    public String getError()
    {
        return error;
    }

    @Override
    public void setError(String error)
    {
        this.error = error;
    }

    public boolean isCheck()
    {
        return check;
    }

    public Date getDate()
    {
        return date;
    }
}
