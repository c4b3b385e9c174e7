/*
 * Wraps the response element getSuperclassNameResponse, which returns a single string in an
 * unqualified child element named return.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getSuperclassNameResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSuperclassNameResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetSuperclassNameResponse {

    /**
     * The field is called _return because return is a Java keyword, and the XML name comes from
     * the annotation instead. A null string omits the element entirely.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    public String getReturn() {
        return this._return;
    }

    public void setReturn(String _return) {
        this._return = _return;
    }

}
