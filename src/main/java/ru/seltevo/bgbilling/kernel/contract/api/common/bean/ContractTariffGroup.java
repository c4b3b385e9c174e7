/*
 * Links a contract to a tariff group by id, with its own record id inherited from Id. It is filled
 * either through setters or through a one-shot builder that writes the fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.Id;

public class ContractTariffGroup
    extends Id
{
    private int contractId;
    private int tariffGroupId;

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    @XmlAttribute
    public int getTariffGroupId() {
        return tariffGroupId;
    }

    public void setTariffGroupId(int tariffGroupId) {
        this.tariffGroupId = tariffGroupId;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private ContractTariffGroup group = new ContractTariffGroup();

        private Builder()
        {
            // Nothing to do
        }

        public Builder setId(int id)
        {
            group.id = id;
            return this;
        }

        public Builder setContractId(int contractId)
        {
            group.contractId = contractId;
            return this;
        }

        public Builder setTariffGroupId(int tariffGroupId)
        {
            group.tariffGroupId = tariffGroupId;
            return this;
        }

        public ContractTariffGroup build()
        {
            // The finally block runs after the return value is taken, so the caller gets the group
            // and the builder drops it. A second build returns null, and any setter called
            // afterwards throws NullPointerException.
            try
            {
                return group;
            }
            finally
            {
                group = null;
            }
        }
    }
}
