/*
 * Holds the XML body of a contractObjectClone call: a contract id, an object id and a clone-period
 * flag, written in that order as propOrder fixes. With field access, JAXB reads and writes the
 * fields directly. The getters and setters let Java code build a request or read one that has been
 * unmarshalled.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractObjectClone", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectClone", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "objectId",
    "clonePeriod"
})
public class ContractObjectClone {
    // The child elements use the empty namespace, so they appear unqualified inside the namespaced
    // root. A missing element leaves the int at 0 and the boolean at false.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "objectId", namespace = "")
    private int objectId;
    @XmlElement(name = "clonePeriod", namespace = "")
    private boolean clonePeriod;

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

    public boolean isClonePeriod() {
        return this.clonePeriod;
    }

    public void setClonePeriod(boolean clonePeriod) {
        this.clonePeriod = clonePeriod;
    }
}
