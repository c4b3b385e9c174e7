/*
 * Response wrapper for contractParameterListItemList, returning ContractParameterListItem entries
 * as a list under a root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;

@XmlRootElement(name = "contractParameterListItemListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterListItemListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterListItemListResponse {

    /**
     * Every item is written as a separate unqualified return element and read back in document
     * order. The leading underscore is there only because return is reserved in Java, and the
     * annotation restores the element name.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractParameterListItem> _return;

    /**
     * 
     * @return
     *     returns List<ContractParameterListItem>
     */
    public List<ContractParameterListItem> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<ContractParameterListItem> _return) {
        this._return = _return;
    }

}
