/*
 * Request wrapper for contractParameterListUpdate, pairing a contract id with an EntityAttrList
 * parameter. JAXB writes them in propOrder as unqualified children of a root element in the
 * service namespace. It has the same shape as ContractParameterIntUpdate except for the type of
 * the parameter field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;

/**
 * Keeping contractId ahead of parameter in propOrder fixes the element sequence the two sides
 * exchange. Every bound field must appear in this list.
 */
@XmlRootElement(name = "contractParameterListUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterListUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "parameter"
})
public class ContractParameterListUpdate {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // This is null when the parameter element is missing from the request, whereas contractId
    // becomes 0.
    @XmlElement(name = "parameter", namespace = "")
    private EntityAttrList parameter;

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
     *     returns EntityAttrList
     */
    public EntityAttrList getParameter() {
        return this.parameter;
    }

    /**
     * 
     * @param parameter
     *     the value for the parameter property
     */
    public void setParameter(EntityAttrList parameter) {
        this.parameter = parameter;
    }

}
