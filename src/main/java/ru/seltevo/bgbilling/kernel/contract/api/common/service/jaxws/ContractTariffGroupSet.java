/*
 * Carries a contract id and a tariff group id as the two unqualified children of the
 * contractTariffGroupSet root, bound through the fields. The propOrder list makes contractId come
 * first when written, independent of field order, and it must be kept in step if either field is
 * renamed.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "contractTariffGroupSet",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffGroupSet",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/",
    propOrder = {"contractId", "tariffGroupId"}
)
public class ContractTariffGroupSet {
    // Defaults to 0 when the contractId element is absent on input.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Also defaults to 0 when missing, so a request that omits it looks the same as one that sends
    // 0.
    @XmlElement(name = "tariffGroupId", namespace = "")
    private int tariffGroupId;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getTariffGroupId() {
        return this.tariffGroupId;
    }

    public void setTariffGroupId(int tariffGroupId) {
        this.tariffGroupId = tariffGroupId;
    }
}
