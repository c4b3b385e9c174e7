/*
 * Local event carrying a contract's current status and a reference date to handlers. Handlers
 * answer with two date lists set through setDateList and setDateToList. Both lists stay null until
 * set, and nothing here ties their lengths together.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class GetContractStatusChangeDatesEvent
        extends LocalEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(GetContractStatusChangeDatesEvent.class);
    private Date date;
    private int currentStatus;
    private List<Date> dateList;
    private List<Date> dateToList;

    protected GetContractStatusChangeDatesEvent()
    {

    }

    public GetContractStatusChangeDatesEvent(int userId, int cid, int currentStatus, Date date)
    {
        // The parent receives 0, cid, userId, although this constructor takes userId first.
        super(0, cid, userId);
        this.currentStatus = currentStatus;
        this.date = date;
    }

    public List<Date> getDateList()
    {
        // Returns null when no handler has set a list, so callers should check before iterating.
        return dateList;
    }

    public List<Date> getDateToList()
    {
        return dateToList;
    }

    public void setDateList(List<Date> dateList)
    {
        this.dateList = dateList;
    }

    public void setDateToList(List<Date> dateToList)
    {
        this.dateToList = dateToList;
    }

    public Date getDate()
    {
        return date;
    }

    public int getCurrentStatus()
    {
        return currentStatus;
    }
}
