/*
 * Reply element for searchContractLimitAvtoList wrapping one SearchResult in a child element named
 * return. SearchResult's own binding decides how the result's contents are written.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

/**
 * value = XmlAccessType.FIELD is the same setting the other classes give without value=, so fields
 * are bound directly.
 */
@XmlRootElement(name = "searchContractLimitAvtoListResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "searchContractLimitAvtoListResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class SearchContractLimitAvtoListResponse {
    public SearchResult getReturn() {
        return _return;
    }

    public void setReturn(SearchResult _return) {
        this._return = _return;
    }

    /**
     * A null value omits the return element.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;
}
