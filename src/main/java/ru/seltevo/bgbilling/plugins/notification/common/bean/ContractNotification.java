/*
 * Plain bean for one notification row: the contract it belongs to, its date, its title and text,
 * and whether the customer has read it.
 */
package ru.seltevo.bgbilling.plugins.notification.common.bean;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * A notification shown to the customer of a contract in the web cabinet (table contract_notification).
 */
public class ContractNotification
    extends Id
{
    private int contractId;
    /**
     * The DAO fills this from a timestamp column, so it carries the time of day as well as the
     * date.
     */
    private Date date;
    private String title;
    private String text;
    /**
     * The table stores this as 1 for read and 0 for unread.
     */
    private boolean read;

    public int getContractId()
    {
        return contractId;
    }

    public void setContractId( int contractId )
    {
        this.contractId = contractId;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate( Date date )
    {
        this.date = date;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public String getText()
    {
        return text;
    }

    public void setText( String text )
    {
        this.text = text;
    }

    public boolean isRead()
    {
        return read;
    }

    public void setRead( boolean read )
    {
        this.read = read;
    }
}
