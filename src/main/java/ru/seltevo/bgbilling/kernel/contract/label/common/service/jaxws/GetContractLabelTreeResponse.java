/*
 * Wraps the reply of getContractLabelTree, which unlike the list operations returns a single
 * ContractLabelItem, so the whole tree must be reached from that one root node.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;

@XmlRootElement(name = "getContractLabelTreeResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getContractLabelTreeResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class GetContractLabelTreeResponse {

    /**
     * A null item is written as no return element at all, so the client sees a missing tree rather
     * than an empty node.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractLabelItem _return;

    /**
     * 
     * @return
     *     returns ContractLabelItem
     */
    public ContractLabelItem getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(ContractLabelItem _return) {
        this._return = _return;
    }

}
