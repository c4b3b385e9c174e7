package ru.seltevo.bgbilling.modules.inet.common.bean;

import java.util.List;

/**
 * One traffic range counter of a contract over a period: key, amount, maximum and hourly detail
 * (filled by the kernel's TrafficRangeDao for the inet module, which is not part of this program).
 */
public class TrafficRangeDetailValue
{
    private long rangeKey;
    private long amount;
    /**
     * Stored beside amount as given; nothing here checks that amount stays at or below it.
     */
    private long maxAmount;
    private List<TrafficRangeDetail> detailList;

    public void setRangeKey( long rangeKey )
    {
        this.rangeKey = rangeKey;
    }

    public void setAmount( long amount )
    {
        this.amount = amount;
    }

    public void setMaxAmount( long maxAmount )
    {
        this.maxAmount = maxAmount;
    }

    /**
     * Keeps the caller's list itself; a null list stays null.
     */
    public void setDetailList( List<TrafficRangeDetail> detailList )
    {
        this.detailList = detailList;
    }
}
