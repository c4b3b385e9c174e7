/*
 * Wraps the response element listResponse, which carries a list of ScriptLibrary beans as
 * repeated, unqualified return elements.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;

@XmlRootElement(name = "listResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class ListResponse {

    /**
     * This has the same ScriptLibrary list shape as PureListResponse but a different root element
     * name, so the two are not interchangeable on the wire. A null or empty list produces no
     * return elements.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<ScriptLibrary> _return;

    public java.util.List<ScriptLibrary> getReturn() {
        return this._return;
    }

    public void setReturn(java.util.List<ScriptLibrary> _return) {
        this._return = _return;
    }

}
