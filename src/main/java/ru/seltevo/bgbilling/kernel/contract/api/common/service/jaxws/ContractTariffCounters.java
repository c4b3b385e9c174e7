/*
 * Carries a single tariff identifier as the only child of the contractTariffCounters root element.
 * Because the access type is FIELD, JAXB reads and writes the private field directly, so the
 * getter and setter serve Java callers only.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "contractTariffCounters",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffCounters",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffCounters {
    /**
     * The empty namespace writes this child unqualified, outside the root's namespace. If the
     * element is absent on input, the int keeps its default of 0.
     */
    @XmlElement(name = "contractTariffId", namespace = "")
    private int contractTariffId;

    public int getContractTariffId() {
        return contractTariffId;
    }

    public void setContractTariffId(int contractTariffId) {
        this.contractTariffId = contractTariffId;
    }
}
