/*
 * Reply element for searchContractLimitLog: one SearchResult in an unqualified child named return,
 * bound field by field through JAXB.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "searchContractLimitLogResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchContractLimitLogResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class SearchContractLimitLogResponse {
    public SearchResult getReturn() {
        return _return;
    }

    public void setReturn(SearchResult _return) {
        this._return = _return;
    }

    /**
     * The underscore avoids the reserved word, and the XmlElement name restores return in the XML.
     * A null result leaves the element out.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;
}
