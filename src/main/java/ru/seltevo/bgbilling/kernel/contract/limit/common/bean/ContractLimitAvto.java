package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * A scheduled change of a contract's limit (a row of contract_limit_period) as the client lists it;
 * status is the code of a {@link ContractLimitAvtoStatus}.
 */
public class ContractLimitAvto
    extends Id
{
    /**
     * Id of the user, carried beside userName.
     */
    private int userId;

    private String userName;

    private Date date;

    /**
     * BigDecimal keeps the limit value exact.
     */
    private BigDecimal value;

    /**
     * Code of a ContractLimitAvtoStatus, kept as a string rather than the status itself.
     */
    private String status;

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

    public Date getDate()
    {
        return date;
    }

    public void setDate( Date date )
    {
        this.date = date;
    }

    public BigDecimal getValue()
    {
        return value;
    }

    public void setValue( BigDecimal value )
    {
        this.value = value;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }
}
