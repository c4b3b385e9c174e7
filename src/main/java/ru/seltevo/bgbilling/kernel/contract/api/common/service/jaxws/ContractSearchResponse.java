/*
 * Wraps the reply to contractSearch, carrying one SearchResult under a child element named return.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "contractSearchResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractSearchResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractSearchResponse {

    /**
     * The field is named _return because return is a Java keyword, while the XML element stays
     * return. The field is null when the element is missing.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    public SearchResult getReturn() {
        return this._return;
    }

    public void setReturn(SearchResult value) {
        this._return = value;
    }

}
