/*
 * Holds the XML body of a contractObjectModuleList call, giving a contract id and an object id in
 * that element order. Its reply, ContractObjectModuleListResponse, lists ContractObjectModuleDTO
 * entries. Every field binds directly as an unqualified child element of the namespaced root.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractObjectModuleList", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectModuleList", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "objectId"
})
public class ContractObjectModuleList {
    // These are primitive ints, so a missing element is read as 0. On marshalling, the value is
    // always written, 0 included, and never omitted.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "objectId", namespace = "")
    private int objectId;

    public int getContractId() {
        return this.contractId;
    }

    /**
     * @param contractId the contractId to set
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getObjectId() {
        return this.objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }
}
