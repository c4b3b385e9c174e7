/*
 * Wraps the response element getScriptLogTitleListResponse, whose payload is a list of strings.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getScriptLogTitleListResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getScriptLogTitleListResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetScriptLogTitleListResponse {

    /**
     * Each string is marshalled as a separate return element in no namespace, so a list of three
     * titles gives three sibling return elements. java.util.List is written out in full because
     * this package defines its own List class.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<String> _return;

    public java.util.List<String> getReturn() {
        return this._return;
    }

    public void setReturn(java.util.List<String> _return) {
        this._return = _return;
    }

}
