/*
 * Holds the XML body of a contractObjectDelete call, which names one object by contract id and
 * object id in that element order. JAXB binds the two ints directly through field access, so the
 * XML names come from the annotations and not from the accessor names.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractObjectDelete", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectDelete", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "objectId"
})
public class ContractObjectDelete {
    // Both ids are primitives, so a missing element unmarshals as 0 rather than null. Code reading
    // the request cannot tell an absent id from a literal 0.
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
