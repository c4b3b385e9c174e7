/*
 * JAXB wrapper for the additionalContractActionListOld request, carrying a contract id and a
 * customer flag. The root element is qualified by the service namespace, and the two children
 * follow the propOrder sequence.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "additionalContractActionListOld", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "additionalContractActionListOld", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "customer"
})
public class AdditionalContractActionListOldRequest {

    // With FIELD access, JAXB reads and writes these private fields directly. The empty namespace
    // leaves both child elements unqualified, even though the root is qualified.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Being a primitive, this flag stays false when the element is missing from incoming XML, and
    // contractId likewise stays 0.
    @XmlElement(name = "customer", namespace = "")
    private boolean customer;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public boolean isCustomer() {
        return this.customer;
    }

    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

}
