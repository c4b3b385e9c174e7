/*
 * Request wrapper for contractGroupRemove that pairs a contract id with a contract group id, bound
 * by JAXB through its two int fields.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder puts contractId before contractGroupId. It names Java fields rather than elements, so
 * renaming a field must be mirrored here or JAXB rejects the class.
 */
@XmlRootElement(name = "contractGroupRemove", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractGroupRemove", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "contractGroupId"
})
public class ContractGroupRemove {

    // Both ids are primitives, so an element missing from the request leaves its id at 0 instead
    // of failing to bind.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    @XmlElement(name = "contractGroupId", namespace = "")
    private int contractGroupId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getContractGroupId() {
        return contractGroupId;
    }

    public void setContractGroupId(int contractGroupId) {
        this.contractGroupId = contractGroupId;
    }

}
