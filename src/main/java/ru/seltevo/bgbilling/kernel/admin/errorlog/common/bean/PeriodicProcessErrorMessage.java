/*
 * Holds one logged error of a background process: an id from the base type, plus its time, key,
 * title and text.
 */
package ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * An error of a background process kept in the error log (table periodic_error).
 */
public class PeriodicProcessErrorMessage
    extends Id
{
    /**
     * When this is null, PeriodicErrorManager.add stores the time of the insert instead.
     */
    private Date time;
    private String key;
    private String title;
    private String text;

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
