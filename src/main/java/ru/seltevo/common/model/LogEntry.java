/*
 * Mutable bean for one change-log row: time, acting user, contract and object ids, action code and
 * text, each with a plain getter and setter that checks nothing.
 */
package ru.seltevo.common.model;

import java.util.Date;

/**
 * Record of the change log of an object: who (userId, userName), when (date), what was done to
 * which object (action 0 - add, 1 - update, 2 - delete) and its description.
 */
public class LogEntry
    extends Id
{
    /**
     * The getter and setter pass the same Date object along, so changing it later changes the
     * entry too.
     */
    private Date date;
    private int userId;
    private String userName;
    private int contractId;
    private int objectId;
    /**
     * A plain int: the setter takes any number, so only the code that fills the entry keeps the 0,
     * 1, 2 meaning.
     */
    private int action;
    private String description;

    public Date getDate()
    {
        return date;
    }

    public void setDate( Date date )
    {
        this.date = date;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId( int userId )
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName( String userName )
    {
        this.userName = userName;
    }

    public int getContractId()
    {
        return contractId;
    }

    public void setContractId( int contractId )
    {
        this.contractId = contractId;
    }

    public int getObjectId()
    {
        return objectId;
    }

    public void setObjectId( int objectId )
    {
        this.objectId = objectId;
    }

    public int getAction()
    {
        return action;
    }

    public void setAction( int action )
    {
        this.action = action;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }
}
