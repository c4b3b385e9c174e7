/*
 * Reply element for searchContractLimitLogList wrapping a SearchResult in a child named return. It
 * has the same shape as the searchContractLimitLog reply but its own root element.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "searchContractLimitLogListResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchContractLimitLogListResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class SearchContractLimitLogListResponse {
    public SearchResult getReturn() {
        return _return;
    }

    public void setReturn(SearchResult _return) {
        this._return = _return;
    }

    /**
     * Named _return because return is a keyword. A null value writes no return element, and the
     * object is held by reference.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;
}
