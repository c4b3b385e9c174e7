/*
 * Response wrapper for isEnabled, carrying the flag under a "return" element.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", name = "isEnabledResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "isEnabledResponse", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/")
public class IsEnabledResponse {

    /**
     * Primitive boolean, so the element is always written and an absent element reads back as
     * false. The getter uses the is prefix, as for any boolean property.
     */
    @XmlElement(name = "return", namespace = "")
    private boolean _return;

    public boolean isReturn() {
        return this._return;
    }

    public void setReturn(boolean _return) {
        this._return = _return;
    }

}
