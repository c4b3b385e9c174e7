/*
 * Carries one subscriber logon, shared by the success and failure records: the contract id and
 * title, the remote address and the moment. It is a plain mutable bean with no checks, and
 * ContractLogonOk and ContractLogonError extend it with their own fields.
 */
package seltevo.billing.server.contract.logon;

import java.util.Date;

/**
 * A logon of a subscriber to the cabinet: the contract, the address it came from and when.
 */
public class ContractLogonBase
{
    private int contractId;

    private String contractTitle;

    /**
     * Kept as the string it was given; nothing here parses or validates it.
     */
    private String remoteIP;

    private Date dateTime;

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

    public String getRemoteIP()
    {
        return remoteIP;
    }

    public void setRemoteIP( String remoteIP )
    {
        this.remoteIP = remoteIP;
    }

    public Date getDateTime()
    {
        return dateTime;
    }

    public void setDateTime( Date dateTime )
    {
        this.dateTime = dateTime;
    }
}
