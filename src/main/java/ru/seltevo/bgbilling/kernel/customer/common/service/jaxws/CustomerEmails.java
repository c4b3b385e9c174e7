/*
 * Maps the customerEmails XML element to an object holding an integer customer identifier and an
 * integer contract identifier, both bound by field. The propOrder list fixes the child order on
 * output, so customerId is always written before contractId, and reordering the list changes the
 * emitted XML.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerEmails", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerEmails", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
        "customerId",
        "contractId"
})
public class CustomerEmails {
    // Both children are unqualified; a missing element leaves its int at 0, which looks the same
    // as an explicit 0.
    @XmlElement(namespace = "")
    private int customerId;
    @XmlElement(namespace = "")
    private int contractId;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

}
