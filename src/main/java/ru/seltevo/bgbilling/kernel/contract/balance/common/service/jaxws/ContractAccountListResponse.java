/*
 * Holds the SearchResult returned for a contractAccountList request under the root element
 * contractAccountListResponse in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "contractAccountListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractAccountListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ContractAccountListResponse {

    /**
     * Mapped to the unqualified child element return. JAXB fills it through the field during
     * unmarshalling, so the setter is not called then, and a missing element leaves it null.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    /**
     * 
     * @return
     *     returns SearchResult
     */
    public SearchResult getReturn() {
        return _return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(SearchResult _return) {
        this._return = _return;
    }

}
