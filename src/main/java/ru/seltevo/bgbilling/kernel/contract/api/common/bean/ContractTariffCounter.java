/*
 * Describes a tariff counter of a contract: the inherited id and title plus the tariff node key,
 * counter type, module id, entity id and a redefined flag, all exposed as JAXB attributes.
 * Instances are filled through setters or through the single-use nested Builder.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffCounterType;
import ru.seltevo.common.model.IdTitle;

/**
 * Bean of contract tariff counter.
 */
public class ContractTariffCounter extends IdTitle
{
    private long tariffNodeKey = 0; //tariff node this counter belongs to
    /**
     * The type defaults to TariffCounterType.CONTRACT, so a counter built without setCounterType
     * keeps that type. redefined likewise defaults to false and tariffNodeKey to 0.
     */
    private TariffCounterType counterType = TariffCounterType.CONTRACT;

    private int moduleId;    //identifier of module responsible for counter
    private int entityId;    //non-contract resource identifier

    private boolean redefined = false;

    @XmlAttribute
    public long getTariffNodeKey()
    {
        return this.tariffNodeKey;
    }

    @XmlAttribute
    public TariffCounterType getCounterType()
    {
        return this.counterType;
    }

    @XmlAttribute
    public int getEntityId()
    {
        return this.entityId;
    }

    @XmlAttribute
    public int getModuleId()
    {
        return this.moduleId;
    }

    /**
     * @return <b>true</b> if contract tariff counter is redefined.
     */
    @XmlAttribute
    public boolean isRedefined()
    {
        return this.redefined;
    }

    public void setTariffNodeKey(long tariffNodeKey)
    {
        this.tariffNodeKey = tariffNodeKey;
    }

    public void setCounterType(TariffCounterType counterType)
    {
        this.counterType = counterType;
    }

    public void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }

    public void setEntityId(int entityId)
    {
        this.entityId = entityId;
    }

    public void setRedefined( boolean redefined )
    {
        this.redefined = redefined;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private ContractTariffCounter counter;

        private Builder()
        {
            counter = new ContractTariffCounter();
        }

        public Builder setId(int id)
        {
            // This writes the id field inherited from IdTitle directly rather than through a
            // setter, as setTitle below does for title.
            counter.id = id;
            return this;
        }

        public Builder setTitle(String title)
        {
            counter.title = title;
            return this;
        }

        public Builder setTariffNodeKey(long tariffNodeKey)
        {
            counter.tariffNodeKey = tariffNodeKey;
            return this;
        }

        public Builder setCounterType(TariffCounterType counterType)
        {
            counter.counterType = counterType;
            return this;
        }

        public Builder setModuleId(int moduleId)
        {
            counter.moduleId = moduleId;
            return this;
        }

        public Builder setEntityId(int entityId)
        {
            counter.entityId = entityId;
            return this;
        }

        public Builder setRedefined( boolean redefined )
        {
            counter.redefined = redefined;
            return this;
        }

        /**
         * The finally block clears the reference only after the return value is taken, so the
         * caller gets the filled counter and the builder cannot be used again.
         */
        public ContractTariffCounter build()
        {
            try
            {
                return counter;
            }
            finally
            {
                counter = null;
            }
        }
    }

    /**
     * Adds nothing of its own: the result equals super.toString(), so none of the counter-specific
     * fields appear in it.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append(super.toString());

        return sb.toString();
    }
}
