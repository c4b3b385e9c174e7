/*
 * Plain holder describing a contract status change: a set of statuses, a date, a date list and
 * three flags, each exposed as a JAXB attribute with a matching setter.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class ContractStatusChangeParameters
{
    /**
     * The set, the date and the date list start null and are stored by reference exactly as
     * passed. The three boolean flags start false until a setter changes them.
     */
    private Set<Integer> changeableStatuses;
    private Date date;
    private List<Date> dateList;
    private boolean hasFutureChange;
    private boolean hasManyFutureChanges;
    private boolean canCancel;
    
    @XmlAttribute
    public Set<Integer> getChangeableStatuses()
    {
        return changeableStatuses;
    }

    public void setChangeableStatuses( Set<Integer> changeableStatuses )
    {
        this.changeableStatuses = changeableStatuses;
    }

    @XmlAttribute
    public Date getDate()
    {
        return date;
    }

    public void setDate( Date date )
    {
        this.date = date;
    }

    @XmlAttribute
    public List<Date> getDateList()
    {
        return dateList;
    }

    public void setDateList( List<Date> dateList )
    {
        this.dateList = dateList;
    }

    @XmlAttribute
    public boolean isHasFutureChange()
    {
        return hasFutureChange;
    }

    public void setHasFutureChange( boolean hasFutureChange )
    {
        this.hasFutureChange = hasFutureChange;
    }

    @XmlAttribute
    public boolean isHasManyFutureChanges()
    {
        return hasManyFutureChanges;
    }

    public void setHasManyFutureChanges( boolean hasManyFutureChanges )
    {
        this.hasManyFutureChanges = hasManyFutureChanges;
    }

    @XmlAttribute
    public boolean isCanCancel()
    {
        return canCancel;
    }

    public void setCanCancel( boolean canCancel )
    {
        this.canCancel = canCancel;
    }

}
