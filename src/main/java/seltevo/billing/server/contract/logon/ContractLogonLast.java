package seltevo.billing.server.contract.logon;

import java.util.Date;

/**
 * The last logon attempt of a contract (contract_logon_last): the address, when, and the counter of
 * failed attempts in a row.
 */
public class ContractLogonLast
{
    private int contractId;

    private String remoteIP;

    /**
     * Failed attempts in a row; ContractLogonLockCache locks the login once this reaches
     * web.logon.lock.count.
     */
    private int counter;

    /**
     * The lock lasts web.logon.lock.time minutes from this time; a null time means no lock is set.
     */
    private Date dateTime;

    public void setContractId( int contractId )
    {
        this.contractId = contractId;
    }

    public String getRemoteIP()
    {
        return remoteIP;
    }

    public void setRemoteIP( String remoteIP )
    {
        this.remoteIP = remoteIP;
    }

    public int getCounter()
    {
        return counter;
    }

    public void setCounter( int counter )
    {
        this.counter = counter;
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
