/*
 * Holds the XML body of a contractObjectGet call, which identifies one object by contract id and
 * object id in a fixed element order. The matching ContractObjectGetResponse returns that object.
 * Fields are bound directly, so renaming a field does not change the XML names.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractObjectGet", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectGet", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "objectId"
})
public class ContractObjectGet {
    // Child elements use the empty namespace, so they appear unqualified inside the namespaced
    // root element; an absent element reads as 0.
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
