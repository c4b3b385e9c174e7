/*
 * Holds the XML body of a contractObjectOrder call: a contract id, an object id and an up flag,
 * written in that order as propOrder fixes. The reply, ContractObjectOrderResponse, carries no
 * data. Fields bind directly, so the accessors serve Java code and do not shape the XML.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractObjectOrder", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectOrder", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "objectId",
    "up"
})
public class ContractObjectOrder {
    // Unqualified child element. Missing input leaves the id at 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "objectId", namespace = "")
    private int objectId;
    // A missing up element unmarshals as false, exactly like an explicit false, so the receiver
    // cannot tell the two apart.
    @XmlElement(name = "up", namespace = "")
    private boolean up;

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

    public boolean isUp() {
        return this.up;
    }

    /**
     * @param up the up to set
     */
    public void setUp(boolean up) {
        this.up = up;
    }
}
