/*
 * Binds the contractPasswordReset request message: a contract id and an email address that JAXB
 * maps directly from the fields onto child elements of a root in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the fields themselves, so the accessors below play no
 * part in binding. The propOrder requires contractId to come before email, and the namespace "" on
 * each element leaves the children unqualified.
 */
@XmlRootElement(name = "contractPasswordReset", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPasswordReset", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "email"
})
public class ContractPasswordReset {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Null when the element is absent; a null email is not written at all on marshal.
    @XmlElement(name = "email", namespace = "")
    private String email;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int value) {
        this.contractId = value;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

}
