package seltevo.billing.server.contract.bean;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitAvtoStatus;

/**
 * A scheduled change of a contract's limit by deltaSum on a date (a row of contract_limit_period);
 * createByContract marks a task that a temporary lowering made by the subscriber created. A new task is active
 * (ON) until the restorer runs it or it is cancelled.
 */
public class LimitChangeTask
{
    private int id;

    private int contractId;

    private Date date;

    private int userId;

    /**
     * Exact decimal change applied to the limit on the date; null until set.
     */
    private BigDecimal deltaSum;

    /**
     * Starts as ON, so a task stored without calling setStatus counts as active.
     */
    private ContractLimitAvtoStatus status = ContractLimitAvtoStatus.ON;

    private boolean createByContract;

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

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

    /**
     * Keeps the Date reference given, not a copy, so changing that Date later moves the task.
     */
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

    public BigDecimal getDeltaSum()
    {
        return deltaSum;
    }

    public void setDeltaSum( BigDecimal deltaSum )
    {
        this.deltaSum = deltaSum;
    }

    public ContractLimitAvtoStatus getStatus()
    {
        return status;
    }

    public void setStatus( ContractLimitAvtoStatus status )
    {
        this.status = status;
    }

    public void setCreateByContract( boolean createByContract )
    {
        this.createByContract = createByContract;
    }
}
