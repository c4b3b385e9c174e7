/*
 * Request wrapper for contractGroupUpdate that carries a whole ContractGroup object as its single
 * argument, bound directly through the field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;

@XmlRootElement(name = "contractGroupUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractGroupUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractGroupUpdate {

    /**
     * The nested ContractGroup is marshalled through its own mapping inside an unqualified
     * contractGroup element. If that element is absent from the request, the field stays null.
     */
    @XmlElement(name = "contractGroup", namespace = "")
    private ContractGroup contractGroup;

    public ContractGroup getContractGroup() {
        return contractGroup;
    }

    public void setContractGroup(ContractGroup contractGroup) {
        this.contractGroup = contractGroup;
    }

}
