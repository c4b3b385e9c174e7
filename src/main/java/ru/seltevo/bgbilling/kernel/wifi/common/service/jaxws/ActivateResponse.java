/*
 * Wraps the String result of the activate call in an XML element named activateResponse in the
 * service namespace. JAXB binds the private field directly because of field access.
 */
package ru.seltevo.bgbilling.kernel.wifi.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activateResponse", namespace = "http://service.common.wifi.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "activateResponse", namespace = "http://service.common.wifi.kernel.bgbilling.seltevo.ru/")
public class ActivateResponse {

    /**
     * Mapped to an unqualified element named return, because return is a Java keyword and cannot
     * be the field name.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    /**
     * 
     * @return
     *     returns String
     */
    public String getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(String _return) {
        this._return = _return;
    }

}
