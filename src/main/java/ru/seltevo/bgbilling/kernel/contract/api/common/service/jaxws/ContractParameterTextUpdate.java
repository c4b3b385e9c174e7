/*
 * Request wrapper that JAXB binds to contractParameterTextUpdate, carrying a contractId and then
 * an EntityAttrText parameter, both as unqualified child elements in the sequence propOrder fixes.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterTextUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "parameter"
})
@XmlRootElement(name = "contractParameterTextUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterTextUpdate {

    // Reads as 0 when the incoming XML lacks a contractId element.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // JAXB writes this through the EntityAttrText mapping, and leaves the parameter element out
    // when the value is null.
    @XmlElement(name = "parameter", namespace = "")
    private ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText parameter;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    // Returns the held reference itself, not a copy.
    public ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText getParameter() {
        return this.parameter;
    }

    public void setParameter(ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText parameter) {
        this.parameter = parameter;
    }

}
