/*
 * Response wrapper for autopaymentSearch, holding the search result under a "return" element.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", name = "autopaymentSearchResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "autopaymentSearchResponse", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/")
public class AutopaymentSearchResponse {

    /**
     * Named _return because return is a Java keyword. The field uses the raw SearchResult type, so
     * this class does not fix the item type, and the concrete item classes must be known to the
     * JAXB context.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    public SearchResult getReturn() {
        return this._return;
    }

    public void setReturn(SearchResult result) {
        this._return = result;
    }

}
