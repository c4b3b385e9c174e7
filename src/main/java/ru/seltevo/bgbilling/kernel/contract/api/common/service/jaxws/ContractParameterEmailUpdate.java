/*
 * Request element for contractParameterEmailUpdate, holding a contract id and the EntityAttrEmail
 * value to write. The paired ContractParameterEmailUpdateResponse carries no data.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;

@XmlRootElement(name = "contractParameterEmailUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterEmailUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "parameter"
})
public class ContractParameterEmailUpdate {

    // A missing contractId element leaves the int at 0, and a missing parameter element leaves the
    // field null. The propOrder list keeps contractId first on the wire.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "parameter", namespace = "")
    private EntityAttrEmail parameter;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public EntityAttrEmail getParameter() {
        return parameter;
    }

    public void setParameter(EntityAttrEmail parameter) {
        this.parameter = parameter;
    }
}
