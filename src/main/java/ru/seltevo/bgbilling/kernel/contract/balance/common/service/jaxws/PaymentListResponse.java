/*
 * Reply wrapper for paymentList. The single return element is bound to a SearchResult through the
 * field under the paymentListResponse root.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "paymentListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentListResponse {

    /**
     * Java forbids the name return, hence the underscore. The element keeps the name return and is
     * left out when the value is null.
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
