/*
 * Request wrapper for contractParameterIntUpdate, pairing the contract id with an EntityAttrInt
 * parameter value. Both are written, id first, as unqualified children of a root element in the
 * service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrInt;

/**
 * propOrder puts contractId before parameter on the wire. A peer that relies on this order keeps
 * working only while the list stays unchanged.
 */
@XmlRootElement(name = "contractParameterIntUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterIntUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "parameter"
})
public class ContractParameterIntUpdate {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Unlike contractId, which falls back to 0 when absent, this reference stays null when the
    // parameter element is missing.
    @XmlElement(name = "parameter", namespace = "")
    private EntityAttrInt parameter;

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
     *     returns EntityAttrInt
     */
    public EntityAttrInt getParameter() {
        return this.parameter;
    }

    /**
     * 
     * @param parameter
     *     the value for the parameter property
     */
    public void setParameter(EntityAttrInt parameter) {
        this.parameter = parameter;
    }

}
