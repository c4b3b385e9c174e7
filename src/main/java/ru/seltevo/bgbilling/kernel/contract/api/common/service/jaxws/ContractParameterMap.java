/*
 * Request wrapper for the contractParameterMap operation, which sends a contract id and a
 * parameter group id. The two ints are written in that order as unqualified children of a root
 * element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder puts contractId first, and reordering it changes the XML sequence the two sides
 * exchange.
 */
@XmlRootElement(name = "contractParameterMap", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterMap", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "paramGroupId"
})
public class ContractParameterMap {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // The element name is paramGroupId, not parameterGroupId; the annotation, not the Java name,
    // decides what appears on the wire. An absent element yields 0.
    @XmlElement(name = "paramGroupId", namespace = "")
    private int paramGroupId;

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return this.contractId;
    }

    /**
     * 
     * @param contractId
     *     the value for the contractId property
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getParamGroupId() {
        return this.paramGroupId;
    }

    /**
     * 
     * @param paramGroupId
     *     the value for the paramGroupId property
     */
    public void setParamGroupId(int paramGroupId) {
        this.paramGroupId = paramGroupId;
    }

}
