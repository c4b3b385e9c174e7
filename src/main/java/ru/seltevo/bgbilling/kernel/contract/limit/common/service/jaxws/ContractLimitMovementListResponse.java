/*
 * Reply element for contractLimitMovementList. It carries a list of ContractLimitMovement beans as
 * repeated return elements, one per movement. The bean's own mapping decides each element's
 * content.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitMovement;

@XmlRootElement(name = "contractLimitMovementListResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractLimitMovementListResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class ContractLimitMovementListResponse {

    public List<ContractLimitMovement> getReturn() {
        return _return;
    }

    public void setReturn(List<ContractLimitMovement> _return) {
        this._return = _return;
    }

    /**
     * Held by reference as set. A null list writes no return elements, and an empty list writes
     * none either, so both look the same in the XML. The empty namespace keeps each element
     * unqualified.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractLimitMovement> _return;
}
