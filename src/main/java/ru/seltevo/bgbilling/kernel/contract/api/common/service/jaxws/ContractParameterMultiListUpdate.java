/*
 * Request wrapper that JAXB binds to contractParameterMultiListUpdate, sending a contractId and an
 * EntityAttrMultiList parameter as unqualified children, with contractId first as propOrder
 * requires.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterMultiListUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "parameter"
})
@XmlRootElement(name = "contractParameterMultiListUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterMultiListUpdate {

    // Unmarshals to 0 if the contractId element is not present.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // JAXB marshals this value through the EntityAttrMultiList binding, and a null value drops the
    // parameter element from the output.
    @XmlElement(name = "parameter", namespace = "")
    private ru.seltevo.oss.kernel.entity.common.bean.EntityAttrMultiList parameter;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    // Returns the held reference, not a copy.
    public ru.seltevo.oss.kernel.entity.common.bean.EntityAttrMultiList getParameter() {
        return this.parameter;
    }

    public void setParameter(ru.seltevo.oss.kernel.entity.common.bean.EntityAttrMultiList parameter) {
        this.parameter = parameter;
    }

}
