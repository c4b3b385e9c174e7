/*
 * Response wrapper that JAXB binds to contractParameterMultiListItemListResponse, returning a list
 * of ContractParameterMultiListItem beans, each written as its own unqualified return element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterMultiListItemListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractParameterMultiListItemListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterMultiListItemListResponse {

    /**
     * Each list entry becomes one repeated return element, so a null or empty list writes none.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem> _return;

    /**
     * Hands back the stored list itself, so a caller's changes to it appear in any later marshal
     * of this object.
     */
    public List<ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem> getReturn() {
        return this._return;
    }

    public void setReturn(List<ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem> _return) {
        this._return = _return;
    }

}
