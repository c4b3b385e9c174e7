/*
 * Records one contract password-log entry: when it happened, which contract and which user.
 * Defaults are datetime null, contractId 0 and userId -1. Setters return this so calls chain; the
 * nested Builder fills fields directly and is single-use.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import java.util.Date;

/**
 * Описание записи журнала
 */
public class ContractPasswordLogItem
{
    private Date datetime = null;
    private int contractId = 0;
    /**
     * Starts at -1 rather than 0 until a user is set.
     */
    private int userId = -1;

    public Date getDatetime()
    {
        return datetime;
    }

    public ContractPasswordLogItem setDatetime(Date datetime)
    {
        this.datetime = datetime;
        return this;
    }

    public int getContractId()
    {
        return contractId;
    }

    public ContractPasswordLogItem setContractId(int contractId)
    {
        this.contractId = contractId;
        return this;
    }

    public int getUserId()
    {
        return userId;
    }

    public ContractPasswordLogItem setUserId(int userId)
    {
        this.userId = userId;
        return this;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder
    {
        private ContractPasswordLogItem item = new ContractPasswordLogItem();

        private Builder(){}

        public Builder setDatetime(Date datetime) {
            item.datetime = datetime;
            return this;
        }

        public Builder setContractId(int contractId) {
            item.contractId = contractId;
            return this;
        }

        public Builder setUserId(int userId) {
            item.userId = userId;
            return this;
        }

        /**
         * Returns the item and then clears the field, so later setters throw NullPointerException
         * and a second build returns null.
         */
        public ContractPasswordLogItem build() {
            try
            {
                return item;
            }
            finally
            {
                item = null;
            }
        }
    }
}
