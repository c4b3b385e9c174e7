/*
 * Wraps the reply of getContractLabelTreeItemListForUser, marshalling each ContractLabelItem of
 * the result list as its own return element that carries the item's @XmlAttribute properties.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;

@XmlRootElement(name = "getContractLabelTreeItemListForUserResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getContractLabelTreeItemListForUserResponse", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class GetContractLabelTreeItemListForUserResponse {

    /**
     * Named _return because return is a Java keyword, while the XML element keeps the name return,
     * as in the other reply wrappers.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractLabelItem> _return;

    /**
     * 
     * @return
     *     returns List<ContractLabelItem>
     */
    public List<ContractLabelItem> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<ContractLabelItem> _return) {
        this._return = _return;
    }

}
