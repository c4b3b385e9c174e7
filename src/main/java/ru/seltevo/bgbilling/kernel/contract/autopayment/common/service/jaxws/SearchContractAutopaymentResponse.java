/*
 * Response wrapper for searchContractAutopayment, holding the result under a "return" element.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", name = "searchContractAutopaymentResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchContractAutopaymentResponse", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/")
public class SearchContractAutopaymentResponse {

    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    /**
     *
     * @return returns SearchResult
     */
    public SearchResult getReturn() {
        return this._return;
    }

    /**
     *
     * @param _return the value for the _return property
     */
    public void setReturn(SearchResult _return) {
        this._return = _return;
    }

}
