/*
 * Request wrapper for isEnabled, carrying only the contract id as an unqualified child of a root
 * in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "isEnabled", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "isEnabled", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/")
public class IsEnabled {

    /**
     * Primitive int, so an absent contractId element arrives as 0.
     */
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

}
