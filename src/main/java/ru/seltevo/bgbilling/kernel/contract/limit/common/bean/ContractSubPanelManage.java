/*
 * Mutable bean for one logged change of a contract's limit manage mode: which contract, when, by
 * which user and to which mode. The user and the mode are held as plain text.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import java.util.Date;

/**
 * A change of a contract's limit manage mode (log_contract_limit_manage_mode): when, by whom, and
 * the mode as text.
 */
public class ContractSubPanelManage
{
    /**
     * A primitive, so it reads 0 until it is set. Nothing here checks it.
     */
    private int contractId;

    private Date date;

    private String user;

    private String value;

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

    public String getUser()
    {
        return user;
    }

    public void setUser( String user )
    {
        this.user = user;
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
