/*
 * Wraps the response element getScriptListResponse. Its payload is a list of IdTitle items, and
 * each item is written as its own repeated, unqualified return element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.IdTitle;

@XmlRootElement(name = "getScriptListResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getScriptListResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetScriptListResponse {

    /**
     * The type is spelled java.util.List because, inside this package, the simple name List refers
     * to the package's own List class. A null or empty list produces no return elements.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<IdTitle> _return;

    public java.util.List<IdTitle> getReturn() {
        return this._return;
    }

    public void setReturn(java.util.List<IdTitle> _return) {
        this._return = _return;
    }

}
