/*
 * Request element for contractParameterDateUpdate, combining a contract id with the EntityAttrDate
 * value to write. The empty ContractParameterDateUpdateResponse serves as its reply.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;

@XmlRootElement(name = "contractParameterDateUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterDateUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "parameter"
})
public class ContractParameterDateUpdate {

    // Because the field is a primitive int, an omitted contractId element reaches the service as 0
    // rather than null. The parameter element must follow it, as propOrder requires.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "parameter", namespace = "")
    private EntityAttrDate parameter;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public EntityAttrDate getParameter() {
        return parameter;
    }

    public void setParameter(EntityAttrDate parameter) {
        this.parameter = parameter;
    }
}
