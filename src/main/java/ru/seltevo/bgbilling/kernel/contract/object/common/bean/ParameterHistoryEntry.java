package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import java.util.Date;

/**
 * One change of a parameter: who set it, when, and the value set (null when it was deleted).
 */
public class ParameterHistoryEntry
{
    private String user;

    private Date date;

    /**
     * Readers must expect null, which marks a deletion as opposed to an empty value.
     */
    private String value;

    public String getUser()
    {
        return user;
    }

    public void setUser( String user )
    {
        this.user = user;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate( Date date )
    {
        this.date = date;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }
}
