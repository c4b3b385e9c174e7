/*
 * JAXB request wrapper for the contractCardList operation, whose only argument is a contract id.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractCardList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCardList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId"
})
public class ContractCardList {

    // A primitive int, so an absent contractId element leaves 0 here rather than null.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return this.contractId;
    }

    /**
     * 
     * @param contractId
     *     the value for the contractId property
     */
    public void setContractId(int contractId) {
        // For Java callers only; JAXB writes the field directly under FIELD access.
        this.contractId = contractId;
    }

}
