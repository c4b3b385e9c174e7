/*
 * Holds one monitor row as plain mutable properties. Every field but contractId is a String, so
 * the dates and the balance arrive as ready text and the table shows them unchanged. contractId
 * has no column of its own; the edit action uses it to open the contract's editor tab.
 */
package ru.seltevo.bgbilling.kernel.contract.status.common.bean;

/**
 * A row of the status monitor: the contract, its status with the dates as text, and its balance.
 */
public class MonitorStatusResult
{
    private int contractId;

    private String contractTitle;

    private String contractComment;

    private String status;

    private String statusDate;

    private String statusDateTo;

    private String saldo;

    public int getContractId()
    {
        return contractId;
    }

    public void setContractId( int contractId )
    {
        this.contractId = contractId;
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

    public String getStatus()
    {
        return status;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }

    public String getStatusDate()
    {
        return statusDate;
    }

    public void setStatusDate( String statusDate )
    {
        this.statusDate = statusDate;
    }

    public String getStatusDateTo()
    {
        return statusDateTo;
    }

    public void setStatusDateTo( String statusDateTo )
    {
        this.statusDateTo = statusDateTo;
    }

    public String getSaldo()
    {
        return saldo;
    }

    public void setSaldo( String saldo )
    {
        this.saldo = saldo;
    }
}
