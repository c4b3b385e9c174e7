/*
 * Request wrapper for contractAutopaymentModeCheck, carrying the contract id followed by the mode
 * to validate. Both are unqualified child elements of a root in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;

@XmlRootElement(namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", name = "contractAutopaymentModeCheck")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractAutopaymentModeCheck", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "autopaymentMode"
})
public class ContractAutopaymentModeCheck {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    // Declared as the base mode type. A concrete subclass such as the auto or periodic mode is
    // told apart by xsi:type, which works because the service interface lists those nested classes
    // in @XmlSeeAlso.
    @XmlElement(name = "autopaymentMode", namespace = "")
    private ContractAutopaymentMode autopaymentMode;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public ContractAutopaymentMode getAutopaymentMode() {
        return this.autopaymentMode;
    }

    public void setAutopaymentMode(ContractAutopaymentMode autopaymentMode) {
        this.autopaymentMode = autopaymentMode;
    }

}
