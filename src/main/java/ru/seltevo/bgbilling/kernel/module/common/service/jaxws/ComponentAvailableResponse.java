/*
 * Response wrapper for componentAvailable, holding the list of component names that JAXB writes as
 * repeated return elements.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "componentAvailableResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentAvailableResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ComponentAvailableResponse {

    /**
     * Named return because that is the default JAX-WS result element; the field is _return because
     * return is a Java keyword. The empty namespace leaves the element unqualified.
     */
    @XmlElement(name = "return", namespace = "")
    private List<java.lang.String> _return;

    public List<java.lang.String> getReturn() {
        return this._return;
    }

    public void setReturn(List<java.lang.String> _return)
    {
        this._return = _return;
    }

}
