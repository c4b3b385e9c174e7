/*
 * Wraps one SearchResult as the objectParamSearchResponse XML element, with JAXB binding the field
 * directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectParamSearchResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "objectParamSearchResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectParamSearchResponse
{
    /**
     * Named return explicitly because return is a Java keyword; the element is unqualified, a null
     * result is left out when marshalling, and an absent element leaves the field null.
     */
    @XmlElement(name = "return", namespace = "")
    private ru.seltevo.common.model.SearchResult _return;

    public SearchResult getReturn() {
        return _return;
    }

    public void setReturn(SearchResult _return) {
        this._return = _return;
    }
}
