package ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean;

import java.util.Date;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.Id;

/**
 * An error of a periodic process (a row of periodic_process_error): when, which process, and the message.
 */
public class PeriodicProcessErrorMessage
    extends Id
{
    private Date time;
    private String title;
    private String message;

    @XmlAttribute
    public Date getTime()
    {
        return time;
    }

    public void setTime( Date time )
    {
        this.time = time;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage( String message )
    {
        this.message = message;
    }
}
