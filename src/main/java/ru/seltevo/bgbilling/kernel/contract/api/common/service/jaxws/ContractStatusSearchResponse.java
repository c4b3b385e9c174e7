/*
 * Wraps the SearchResult returned by a contract status search as the XML reply element for a
 * ContractStatusSearch request. JAXB binds the private field directly, so the accessors take no
 * part in marshalling.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(
    name = "contractStatusSearchResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractStatusSearchResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractStatusSearchResponse {

    /**
     * Serialised as an unqualified element named return, and omitted from the output when null.
     */
    @XmlElement(
        name = "return",
        namespace = ""
    )
    private SearchResult _return;

    /**
     * 
     * @return
     *     returns SearchResult
     */
    public SearchResult getReturn() {
        // Returns the held object itself, so changes made through it alter this response.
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
