/*
 * Reply to contractObjectTable, wrapping one SearchResult from the common model package under the
 * element name return.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "contractObjectTableResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectTableResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ContractObjectTableResponse {
    /**
     * The field takes an underscore because return is a Java keyword; the XML name comes from the
     * annotation. A null value omits the element on marshalling.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    public SearchResult getReturn() {
        return this._return;
    }

    /**
     * @param _return the _return to set
     */
    public void setReturn(SearchResult _return) {
        this._return = _return;
    }
}
