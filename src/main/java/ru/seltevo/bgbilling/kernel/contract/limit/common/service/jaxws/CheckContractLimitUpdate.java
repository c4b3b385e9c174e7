/*
 * Holds the single contract id sent in a checkContractLimitUpdate request. JAXB reads and writes
 * the field directly, so the accessors below serve only Java callers.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "checkContractLimitUpdate", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkContractLimitUpdate", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class CheckContractLimitUpdate {
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * An int, so an absent contractId element unmarshals as 0 rather than null. The empty
     * namespace writes the element unqualified.
     */
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
}
