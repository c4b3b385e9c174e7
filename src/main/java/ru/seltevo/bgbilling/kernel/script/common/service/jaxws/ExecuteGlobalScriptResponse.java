/*
 * Holds the single string result of executeGlobalScript, which JAXB marshals into, and reads back
 * from, the namespaced response root element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "executeGlobalScriptResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "executeGlobalScriptResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class ExecuteGlobalScriptResponse {

    /**
     * Because return is a Java keyword, the field is _return while the element keeps the name
     * return. Namespace "" leaves that child element unqualified.
     */
    @XmlElement(name = "return", namespace = "")
    private java.lang.String _return;

    /**
     * 
     * @return
     *     returns String
     */
    public java.lang.String getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(java.lang.String _return) {
        this._return = _return;
    }

}
