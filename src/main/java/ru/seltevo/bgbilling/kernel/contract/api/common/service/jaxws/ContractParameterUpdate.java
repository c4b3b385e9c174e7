/*
 * Request wrapper that JAXB binds to contractParameterUpdate, sending a contractId and an
 * EntityAttr parameter as unqualified children, with contractId first as propOrder sets.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "parameter"
})
@XmlRootElement(name = "contractParameterUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterUpdate {

    // Unmarshals to 0 if no contractId element is present.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // JAXB binds the parameter element through the mapping of the declared EntityAttr type, and a
    // null value omits the element.
    @XmlElement(name = "parameter", namespace = "")
    private ru.seltevo.oss.kernel.entity.common.bean.EntityAttr parameter;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    // Returns the held reference, not a copy.
    public ru.seltevo.oss.kernel.entity.common.bean.EntityAttr getParameter() {
        return this.parameter;
    }

    public void setParameter(ru.seltevo.oss.kernel.entity.common.bean.EntityAttr parameter) {
        this.parameter = parameter;
    }

}
