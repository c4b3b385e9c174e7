/*
 * Binds the contractStatusChange request: a contract id, a ContractStatus bean and two boolean
 * flags, customer and confirmChecked. The propOrder fixes the element order as contractId,
 * contractStatus, customer, confirmChecked.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;

@XmlRootElement(name = "contractStatusChange", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractStatusChange", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "contractStatus",
    "customer",
    "confirmChecked"
})
public class ContractStatusChange {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Bound as a nested element whose structure comes from ContractStatus's own mapping; it is
    // null when the element is absent.
    @XmlElement(name = "contractStatus", namespace = "")
    private ContractStatus contractStatus;
    // customer and confirmChecked are primitives, so a missing element reads as false, and the
    // receiver cannot tell an omitted flag from an explicit false.
    @XmlElement(name = "customer", namespace = "")
    private boolean customer;
    @XmlElement(name = "confirmChecked", namespace = "")
    private boolean confirmChecked;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int value) {
        this.contractId = value;
    }

    public ContractStatus getContractStatus() {
        return this.contractStatus;
    }

    public void setContractStatus(ContractStatus value) {
        this.contractStatus = value;
    }

    public boolean isCustomer() {
        return this.customer;
    }

    public void setCustomer(boolean value) {
        this.customer = value;
    }

    public boolean isConfirmChecked() {
        return this.confirmChecked;
    }

    public void setConfirmChecked(boolean value) {
        this.confirmChecked = value;
    }

}
