/*
 * Wraps the reply to searchContractLimitManage. JAXB binds it to the response element and carries
 * one SearchResult in a child element named return, reading the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "searchContractLimitManageResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchContractLimitManageResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class SearchContractLimitManageResponse {

    /**
     * The leading underscore is needed because return is a Java keyword, while the XML element
     * keeps the name return. A null value leaves the element out.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    /**
     * 
     * @return
     *     returns SearchResult
     */
    public SearchResult getReturn() {
        return this._return;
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
