/*
 * Pairs a customer account number with a contract count. Both default to 0, and the no-argument
 * constructor plus the setters let it be filled later.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer;

public class CustomerAccount
{
    private long account = 0;
    private int contractCount = 0;

    public CustomerAccount() {}

    public CustomerAccount(long account, int contractCount)
    {
        this.account = account;
        this.contractCount = contractCount;
    }

    public long getAccount()
    {
        return account;
    }

    public int getContractCount()
    {
        return contractCount;
    }

    public void setAccount(long account)
    {
        this.account = account;
    }

    public void setContractCount(int contractCount)
    {
        this.contractCount = contractCount;
    }
}
