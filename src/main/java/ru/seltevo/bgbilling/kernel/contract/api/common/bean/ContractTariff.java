/*
 * Binds a tariff plan to a contract for a Period, with optional entity module and entity ids, a
 * position, a tariff group and the id of the contract tariff it replaced. Setters return this for
 * chaining. The nested Builder either fills a new instance or edits, in place, one passed to
 * builder(ContractTariff). Getters are written as JAXB attributes, except the period, which is
 * written as an element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.Period;

/**
 * Bean of binding tariff plan to contract with period.
 */
@XmlRootElement
public class ContractTariff extends Id implements Serializable
{
    /**
     * Only tariffGroupId is given -1 here; contractId and tariffPlanId start at 0, like the other
     * int fields.
     */
    private int contractId, tariffPlanId, tariffGroupId = -1;
    private int position = 0;
    private int entityMid;
    private int entityId;

    private int replacedFromContractTariffId;

    /**
     * A fresh Period and an empty comment are the defaults, so neither is null unless a setter
     * passes null.
     */
    private Period period = new Period();
    private String comment = "";

    /**
     * When provided, used as entity's module ID
     * for binding contract tariff to entity inside contract (for example, position).
     */
    @XmlAttribute
    public int getEntityMid()
    {
        return entityMid;
    }

    /**
     * When provided, used as entity's module ID
     * for binding contract tariff to entity inside contract (for example, position).
     */
    public ContractTariff setEntityMid( int entityMid )
    {
        this.entityMid = entityMid;
        return this;
    }

    /**
     * When provided, used as entity's ID
     * for binding contract tariff to entity inside contract (for example, position).
     */
    @XmlAttribute
    public int getEntityId()
    {
        return entityId;
    }

    /**
     * When provided, used as entity's ID
     * for binding contract tariff to entity inside contract (for example, position).
     */
    public ContractTariff setEntityId( int entityId )
    {
        this.entityId = entityId;
        return this;
    }

    @XmlAttribute
    public int getPosition()
    {
        return position;
    }

    /**
     * Each setter returns this so calls can be chained, for example new
     * ContractTariff().setContractId(5).setTariffPlanId(7) yields one object holding both values.
     */
    public ContractTariff setPosition( int pos )
    {
        this.position = pos;
        return this;
    }

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }

    public ContractTariff setContractId( int contractId )
    {
        this.contractId = contractId;
        return this;
    }

    public ContractTariff setTariffPlanId( int tariffPlanId )
    {
        this.tariffPlanId = tariffPlanId;
        return this;
    }

    public ContractTariff setComment( String comment )
    {
        this.comment = comment;
        return this;
    }

    @XmlAttribute
    public int getTariffPlanId()
    {
        return tariffPlanId;
    }

    @XmlAttribute
    public int getTariffGroupId()
    {
        return tariffGroupId;
    }

    public ContractTariff setTariffGroupId( int tariffGroupId )
    {
        this.tariffGroupId = tariffGroupId;
        return this;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    @XmlAttribute
    public int getReplacedFromContractTariffId()
    {
        return replacedFromContractTariffId;
    }

    public ContractTariff setReplacedFromContractTariffId( int replacedFromContractTariffId )
    {
        this.replacedFromContractTariffId = replacedFromContractTariffId;
        return this;
    }

    @XmlElement
    public Period getPeriod()
    {
        return period;
    }

    public ContractTariff setPeriod( Period period )
    {
        this.period = period;
        return this;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * This overload wraps the given object itself rather than a copy, so every Builder setter
     * changes that object directly, and build returns the same instance.
     */
    public static Builder builder( ContractTariff contractTariff )
    {
        return new Builder( contractTariff );
    }


    public static class Builder
    {
        private ContractTariff contractTariff;

        private Builder()
        {
            contractTariff = new ContractTariff();
        }

        private Builder( ContractTariff contractTariff )
        {
            this.contractTariff = contractTariff;
        }

        public Builder setId( int id )
        {
            contractTariff.id = id;
            return this;
        }

        /**
         * The name differs from the bean's setEntityMid, but it writes the same entityMid field.
         */
        public Builder setEntityModuleId( int entityModuleId )
        {
            contractTariff.entityMid = entityModuleId;
            return this;
        }

        public Builder setEntityId( int entityId )
        {
            contractTariff.entityId = entityId;
            return this;
        }

        public Builder setPosition( int pos )
        {
            contractTariff.position = pos;
            return this;
        }

        public Builder setContractId( int contractId )
        {
            contractTariff.contractId = contractId;
            return this;
        }

        public Builder setTariffPlanId( int tariffPlanId )
        {
            contractTariff.tariffPlanId = tariffPlanId;
            return this;
        }

        public Builder setComment( String comment )
        {
            contractTariff.comment = comment;
            return this;
        }

        public Builder setTariffGroupId( int tariffGroupId )
        {
            contractTariff.tariffGroupId = tariffGroupId;
            return this;
        }

        public Builder setReplacedFromContractTariffId( int replacedFromContractTariffId )
        {
            contractTariff.replacedFromContractTariffId = replacedFromContractTariffId;
            return this;
        }

        public Builder setPeriod( Period period )
        {
            contractTariff.period = period;
            return this;
        }

        /**
         * build hands out the instance, and the finally block then clears the builder's reference,
         * so the builder works once and any further setter call throws NullPointerException.
         */
        public ContractTariff build()
        {
            try
            {
                return contractTariff;
            }
            finally
            {
                this.contractTariff = null;
            }
        }
    }
}
