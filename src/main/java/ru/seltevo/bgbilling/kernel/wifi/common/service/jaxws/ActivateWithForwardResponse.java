/*
 * Wraps the String result of activateWithForward in an XML element named
 * activateWithForwardResponse in the service namespace. JAXB reads and writes the private field
 * directly.
 */
package ru.seltevo.bgbilling.kernel.wifi.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activateWithForwardResponse", namespace = "http://service.common.wifi.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "activateWithForwardResponse", namespace = "http://service.common.wifi.kernel.bgbilling.seltevo.ru/")
public class ActivateWithForwardResponse {

    /**
     * Mapped to an unqualified element named return, since a Java field cannot use the keyword as
     * its name.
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
