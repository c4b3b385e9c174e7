/*
 * Request wrapper for the contractParameterHistoryList operation, naming the history to fetch by
 * contract id, parameter id and parameter type. The three ints are written as unqualified
 * children, in propOrder sequence, under a root element in the service namespace.
 * ContractParameterHistoryListResponse carries the resulting list of ContractParameterHistoryData.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the child sequence. Any field added to this class must also be listed in
 * propOrder, or JAXB rejects the class when its context is built.
 */
@XmlRootElement(name = "contractParameterHistoryList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterHistoryList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "parameterId",
    "parameterType"
})
public class ContractParameterHistoryList {

    // All three fields are primitives, so any missing element arrives as 0. This class passes the
    // values on as plain ints and does no range check.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "parameterId", namespace = "")
    private int parameterId;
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
    public int getParameterId() {
        return this.parameterId;
    }

    /**
     * 
     * @param parameterId
     *     the value for the parameterId property
     */
    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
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
