/*
 * Holds one autopayment period of a contract in a module as a plain bean, with its id inherited
 * from Id. The period is a PeriodWithTime, and each of the two users is carried both as an id and
 * as a name; nothing here keeps an id and its name in step, so whoever fills the bean sets both.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.PeriodWithTime;

/**
 * A period of autopayment on a contract for a module (contract_autopayment), with the users who
 * switched it on and off.
 */
public class ContractAutopayment
    extends Id
{
    /**
     * The int ids stay 0 until set; the bean does not check that they refer to anything.
     */
    private int contractId;

    private int moduleId;

    private PeriodWithTime period;

    private int userFromId;

    private String userFromName;

    private int userToId;

    private String userToName;

    public int getContractId()
    {
        return contractId;
    }

    public void setContractId( int contractId )
    {
        this.contractId = contractId;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public void setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
    }

    public PeriodWithTime getPeriod()
    {
        return period;
    }

    public void setPeriod( PeriodWithTime period )
    {
        this.period = period;
    }

    public int getUserFromId()
    {
        return userFromId;
    }

    public void setUserFromId( int userFromId )
    {
        this.userFromId = userFromId;
    }

    public String getUserFromName()
    {
        return userFromName;
    }

    public void setUserFromName( String userFromName )
    {
        this.userFromName = userFromName;
    }

    public int getUserToId()
    {
        return userToId;
    }

    public void setUserToId( int userToId )
    {
        this.userToId = userToId;
    }

    public String getUserToName()
    {
        return userToName;
    }

    public void setUserToName( String userToName )
    {
        this.userToName = userToName;
    }
}
