/*
 * Carries one entry of a user's contract-open history as plain mutable properties: the user, the
 * contract, the time of the last opening, and the contract's title and comment carried alongside.
 * The setters check nothing, so unset ints read 0 and unset objects read null.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common;

import java.util.Date;

/**
 * A contract that a user opened, and when (contract_history_open_log), with the contract's title and
 * comment.
 */
public class ContractHistoryRecord
{
    private int userId;

    private int contractId;

    /**
     * A mutable Date; the getter returns the stored object itself.
     */
    private Date lastOpen;

    private String contractTitle;

    private String contractComment;

    public int getUserId()
    {
        return userId;
    }

    public void setUserId( int userId )
    {
        this.userId = userId;
    }

    public int getContractId()
    {
        return contractId;
    }

    public void setContractId( int contractId )
    {
        this.contractId = contractId;
    }

    public Date getLastOpen()
    {
        return lastOpen;
    }

    public void setLastOpen( Date lastOpen )
    {
        this.lastOpen = lastOpen;
    }

    public String getContractTitle()
    {
        return contractTitle;
    }

    public void setContractTitle( String contractTitle )
    {
        this.contractTitle = contractTitle;
    }

    public String getContractComment()
    {
        return contractComment;
    }

    public void setContractComment( String contractComment )
    {
        this.contractComment = contractComment;
    }
}
