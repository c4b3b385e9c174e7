package ru.seltevo.oss.kernel.job.common.bean;

import java.util.Date;

/**
 * When a job runs (table &lt;name&gt;_job_trigger): its period, type and data, and the fire times.
 */
public class JobTrigger
{
    private long id;
    private long jobId;
    private Date timeFrom;
    private Date timeTo;
    private boolean persistent;
    private short type;
    private String data;
    private long version;
    private long fireCount;
    private Date fireTimePrev;
    private Date fireTimeNext;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getJobId()
    {
        return jobId;
    }

    public void setJobId(long jobId)
    {
        this.jobId = jobId;
    }

    public Date getTimeFrom()
    {
        return timeFrom;
    }

    public void setTimeFrom(Date timeFrom)
    {
        this.timeFrom = timeFrom;
    }

    public Date getTimeTo()
    {
        return timeTo;
    }

    public void setTimeTo(Date timeTo)
    {
        this.timeTo = timeTo;
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    public void setPersistent(boolean persistent)
    {
        this.persistent = persistent;
    }

    public short getType()
    {
        return type;
    }

    public void setType(short type)
    {
        this.type = type;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public void setVersion(long version)
    {
        this.version = version;
    }

    public void setFireCount(long fireCount)
    {
        this.fireCount = fireCount;
    }

    public void setFireTimePrev(Date fireTimePrev)
    {
        this.fireTimePrev = fireTimePrev;
    }

    public void setFireTimeNext(Date fireTimeNext)
    {
        this.fireTimeNext = fireTimeNext;
    }
}
