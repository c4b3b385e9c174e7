/*
 * Request wrapper for setEnabled, carrying the contract id and the new flag in that element order.
 * Both are unqualified children of a root in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", name = "setEnabled")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setEnabled", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "enabled"
})
public class SetEnabled {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    // Primitive boolean, so an absent enabled element becomes false. It is read through isEnabled
    // rather than a get accessor.
    @XmlElement(name = "enabled", namespace = "")
    private boolean enabled;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
