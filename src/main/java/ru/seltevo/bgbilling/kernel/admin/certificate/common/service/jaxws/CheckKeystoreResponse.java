/*
 * Carries the boolean result of checkKeystore as the single return element of a
 * checkKeystoreResponse element.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "checkKeystoreResponse", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkKeystoreResponse", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
public class CheckKeystoreResponse {

    /**
     * Primitive boolean, so a reply whose return element is absent reads as false; JAXB writes the
     * value as the text true or false.
     */
    @XmlElement(name = "return", namespace = "")
    private boolean _return;

    /**
     * 
     * @return
     *     returns boolean
     */
    public boolean isReturn() {
        // Named isReturn rather than getReturn, following the JavaBeans form for boolean
        // properties.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(boolean _return) {
        this._return = _return;
    }

}
