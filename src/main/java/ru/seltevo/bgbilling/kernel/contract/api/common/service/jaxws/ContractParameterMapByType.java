/*
 * Request wrapper for contractParameterMapByType, with the same shape as ContractParameterMap but
 * sending a parameter type instead of a group id. Both ints travel as unqualified children of a
 * root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder keeps contractId before parameterType, and every bound field has to be listed there
 * for JAXB to build its context.
 */
@XmlRootElement(name = "contractParameterMapByType", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterMapByType", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "parameterType"
})
public class ContractParameterMapByType {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // This is passed through as a raw int with no range check in this class, and a missing element
    // reads as 0.
    @XmlElement(name = "parameterType", namespace = "")
    private int parameterType;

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
    public int getParameterType() {
        return this.parameterType;
    }

    /**
     * 
     * @param parameterType
     *     the value for the parameterType property
     */
    public void setParameterType(int parameterType) {
        this.parameterType = parameterType;
    }

}
