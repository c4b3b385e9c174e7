/*
 * Holds the paybackList reply, binding the unqualified return element to a SearchResult through
 * field access under the paybackListResponse root.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "paybackListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paybackListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaybackListResponse {

    /**
     * The underscore avoids the return keyword while the element keeps the name return. setReturn
     * stores the given reference as is, and null leaves the element out.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    public SearchResult getReturn() {
        return this._return;
    }

    public void setReturn(SearchResult _return) {
        this._return = _return;
    }

}
