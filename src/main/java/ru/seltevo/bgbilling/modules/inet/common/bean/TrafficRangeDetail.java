package ru.seltevo.bgbilling.modules.inet.common.bean;

/**
 * Amount that a traffic range counter took in one hour of a day (filled by the kernel's
 * TrafficRangeDao for the inet module, which is not part of this program).
 */
public class TrafficRangeDetail
{
    private long amount;
    private int day;
    /**
     * Day and hour together place the amount; this class checks the range of neither.
     */
    private int hour;

    public void setAmount( long amount )
    {
        this.amount = amount;
    }

    public void setDay( int day )
    {
        this.day = day;
    }

    public void setHour( int hour )
    {
        this.hour = hour;
    }
}
