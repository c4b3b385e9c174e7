/*
 * Maps customerLinkSet to an object holding an integer contract identifier and an integer customer
 * identifier. Its propOrder puts contractId before customerId, the reverse of CustomerEmails, so
 * the two elements do not share a child order.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerLinkSet", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerLinkSet", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "customerId"
})
public class CustomerLinkSet {
    // Both children are unqualified ints; if either is missing on input, it reads as 0.
    @XmlElement(namespace = "")
    private int contractId;
    @XmlElement(namespace = "")
    private int customerId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

}
