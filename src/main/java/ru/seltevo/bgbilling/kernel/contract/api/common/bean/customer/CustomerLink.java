/*
 * Records a link between a contract and a customer, identified by customer id and account, over a
 * period with time. The ids are written as XML attributes and the period as a nested element. Like
 * the other builders here, its builder fills one instance and releases it on the first build.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.common.model.PeriodWithTime;

public class CustomerLink
{
    private int contractId = 0;
    private long customerAccount = 0;
    private int customerId = 0;
    /**
     * The period starts null, so a link built without setPeriod has no period element to marshal,
     * and callers reading getPeriod must handle null.
     */
    private PeriodWithTime period = null;

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }

    @XmlAttribute
    public long getCustomerAccount()
    {
        return customerAccount;
    }

    @XmlAttribute
    public int getCustomerId()
    {
        return customerId;
    }

    @XmlElement
    public PeriodWithTime getPeriod()
    {
        return period;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public void setCustomerAccount(long customerAccount)
    {
        this.customerAccount = customerAccount;
    }

    public void setCustomerId(int customerId)
    {
        this.customerId = customerId;
    }

    public void setPeriod(PeriodWithTime period)
    {
        this.period = period;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private CustomerLink link = new CustomerLink();

        private Builder()
        {
            // Nothing to do
        }

        public Builder setContractId(int contractId)
        {
            link.contractId = contractId;
            return this;
        }

        public Builder setCustomerAccount(long customerAccount)
        {
            link.customerAccount = customerAccount;
            return this;
        }

        public Builder setCustomerId(int customerId)
        {
            link.customerId = customerId;
            return this;
        }

        public Builder setPeriod(PeriodWithTime period)
        {
            link.period = period;
            return this;
        }

        public CustomerLink build()
        {
            // The finally clause nulls link only after the return value is fixed, so one build
            // yields the link. Any later build on the same builder returns null, and any later
            // setter call throws NullPointerException.
            try
            {
                return link;
            }
            finally
            {
                link = null;
            }
        }
    }
}
