/*
 * Describes one contract of a customer: contract id, title, comment and account, all written as
 * XML attributes. Instances are filled either through the public setters or through the builder,
 * which assigns the fields directly and hands out its single instance once.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer;

import jakarta.xml.bind.annotation.XmlAttribute;

public class CustomerContract
{
    private int contractId;
    private String title;
    private String comment;
    /**
     * The account stays 0 when neither the setter nor the builder supplies one, and title and
     * comment stay null in that case.
     */
    private long account = 0;

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    @XmlAttribute
    public long getAccount()
    {
        return account;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setAccount(long account)
    {
        this.account = account;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private CustomerContract customerContract = new CustomerContract();

        private Builder()
        {
            // Nothing to do
        }

        public Builder setContractId(int contractId)
        {
            customerContract.contractId = contractId;
            return this;
        }

        public Builder setTitle(String title)
        {
            customerContract.title = title;
            return this;
        }

        public Builder setComment(String comment)
        {
            customerContract.comment = comment;
            return this;
        }

        public Builder setAccount(long account)
        {
            customerContract.account = account;
            return this;
        }

        public CustomerContract build()
        {
            // The return value is taken before finally clears the field, so the first build
            // returns the filled contract. After that, build returns null and the builder's
            // setters throw NullPointerException.
            try
            {
                return customerContract;
            }
            finally
            {
                customerContract = null;
            }
        }
    }
}
