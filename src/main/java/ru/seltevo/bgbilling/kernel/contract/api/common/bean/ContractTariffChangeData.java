/*
 * Carries a request to change a contract tariff: the tariff group, the contract tariff being
 * changed, the target tariff plan, the start date and a comment, all exposed as JAXB attributes.
 * It is filled through setters or through the nested Builder, which can be used for one build
 * only.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import java.util.Date;

import jakarta.xml.bind.annotation.XmlAttribute;

public class ContractTariffChangeData
{
    /**
     * The three ids default to 0 and fromDate to null; only the comment has a non-null default,
     * the empty string.
     */
    private int tariffGroupId, fromContractTariffId, toTariffPlanId;
    private Date fromDate;
    private String comment = "";

    @XmlAttribute
    public int getTariffGroupId()
    {
        return tariffGroupId;
    }

    @XmlAttribute
    public int getFromContractTariffId()
    {
        return fromContractTariffId;
    }

    @XmlAttribute
    public int getToTariffPlanId()
    {
        return toTariffPlanId;
    }

    @XmlAttribute
    public Date getFromDate()
    {
        return fromDate;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    public void setTariffGroupId( int tariffGroupId )
    {
        this.tariffGroupId = tariffGroupId;
    }

    public void setFromContractTariffId( int fromContractTariffId )
    {
        this.fromContractTariffId = fromContractTariffId;
    }

    public void setToTariffPlanId( int toTariffPlanId )
    {
        this.toTariffPlanId = toTariffPlanId;
    }

    public void setFromDate( Date fromDate )
    {
        this.fromDate = fromDate;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Each setter writes straight into one instance, and build returns it and then nulls the field
     * in finally, so using the builder again after build throws NullPointerException.
     */
    public static class Builder
    {
        private ContractTariffChangeData data;

        private Builder()
        {
            data = new ContractTariffChangeData();
        }

        public Builder setTariffGroupId( int tariffGroupId )
        {
            data.tariffGroupId = tariffGroupId;
            return this;
        }

        public Builder setFromContractTariffId( int fromContractTariffId )
        {
            data.fromContractTariffId = fromContractTariffId;
            return this;
        }

        public Builder setToTariffPlanId( int toTariffPlanId )
        {
            data.toTariffPlanId = toTariffPlanId;
            return this;
        }

        /**
         * The Date is stored by reference, so later changes the caller makes to it show in this
         * object.
         */
        public Builder setFromDate( Date fromDate )
        {
            data.fromDate = fromDate;
            return this;
        }

        public Builder setComment( String comment )
        {
            data.comment = comment;
            return this;
        }

        public ContractTariffChangeData build()
        {
            try
            {
                return data;
            }
            finally
            {
                data = null;
            }
        }
    }
}
