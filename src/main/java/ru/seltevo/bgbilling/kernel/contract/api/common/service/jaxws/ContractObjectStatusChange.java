/*
 * Carries the arguments of a contractObjectStatusChange call as one XML element: a contract id,
 * objecttId, the ContractStatus to apply and two boolean flags. The access type is FIELD, so JAXB
 * reads and writes the private fields directly. The getters and setters are only for Java callers
 * and play no part in marshalling.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;

/**
 * The propOrder list fixes the order of the child elements on the wire. If a field is renamed
 * without updating this list, the JAXB context fails to build.
 */
@XmlRootElement(name = "contractObjectStatusChange", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectStatusChange", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "objecttId",
        "contractStatus",
        "customer",
        "confirmChecked"
})
public class ContractObjectStatusChange {

    // An empty namespace leaves each child element unqualified, while the root element sits in the
    // service namespace. If the element is absent, the int stays at 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "objecttId", namespace = "")
    private int objecttId;
    @XmlElement(name = "contractStatus", namespace = "")
    private ContractStatus contractStatus;
    // Both booleans read as false when their elements are missing from the request.
    @XmlElement(name = "customer", namespace = "")
    private boolean customer;
    @XmlElement(name = "confirmChecked", namespace = "")
    private boolean confirmChecked;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getObjecttId() {
        return objecttId;
    }

    public void setObjecttId(int objecttId) {
        this.objecttId = objecttId;
    }

    public ContractStatus getContractStatus() {
        return contractStatus;
    }

    public void setContractStatus(ContractStatus contractStatus) {
        this.contractStatus = contractStatus;
    }

    public boolean isCustomer() {
        return customer;
    }

    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

    public boolean isConfirmChecked() {
        return confirmChecked;
    }

    public void setConfirmChecked(boolean confirmChecked) {
        this.confirmChecked = confirmChecked;
    }
}
