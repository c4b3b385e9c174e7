/*
 * Wraps the single int result of paymentDelete in the paymentDeleteResponse root element, bound by
 * field.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "paymentDeleteResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentDeleteResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentDeleteResponse {

    /**
     * As a primitive int, the return element is always written, and a reply without it unmarshals
     * as 0. The underscore sidesteps the keyword.
     */
    @XmlElement(name = "return", namespace = "")
    private int _return;

    public int getReturn() {
        return this._return;
    }

    public void setReturn(int _return) {
        this._return = _return;
    }

}
