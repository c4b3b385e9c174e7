/*
 * Wraps one SearchResult as the XML reply element for a contract status log search. With field
 * access, JAXB reads and writes the private field directly, so the getter and setter serve only
 * Java callers.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(
    name = "contractStatusLogSearchResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractStatusLogSearchResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractStatusLogSearchResponse {

    /**
     * Written as an unqualified child named return. When the field is null, JAXB writes no child
     * element at all.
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
