/*
 * JAXB request wrapper for the contractPatternTariffList operation, carrying the id of the pattern
 * whose tariffs are wanted. Field access binds the private field, not the accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractPatternTariffList", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPatternTariffList", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPatternTariffList {

    /**
     * Unqualified element named like the WebParam contractPatternId in the service interface. If
     * it is absent, the int stays 0.
     */
    @XmlElement(name = "contractPatternId", namespace = "")
    private int contractPatternId;

    public int getContractPatternId() {
        return this.contractPatternId;
    }

    public void setContractPatternId(int contractPatternId) {
        this.contractPatternId = contractPatternId;
    }

}
