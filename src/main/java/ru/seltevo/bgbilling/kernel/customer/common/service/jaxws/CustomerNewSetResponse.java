/*
 * Maps customerNewSetResponse, whose content is a single integer result.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerNewSetResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerNewSetResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerNewSetResponse {
    /**
     * The XML name is return because Java reserves that word. Being a primitive int, the value is
     * always written on output, as 0 if it was never set, and it reads as 0 when the element is
     * missing.
     */
    @XmlElement(name = "return", namespace = "")
    private int _return;

    public int getReturn() {
        return _return;
    }

    public void setReturn(int value) {
        this._return = value;
    }

}
