/*
 * Request element for contractLimitParametersGet with only the contract id. JAXB binds the field,
 * not the accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractLimitParametersGet", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractLimitParametersGet", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class ContractLimitParametersGet {
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * Written as an unqualified contractId element. An int cannot be absent in Java, so a missing
     * element gives 0.
     */
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
}
