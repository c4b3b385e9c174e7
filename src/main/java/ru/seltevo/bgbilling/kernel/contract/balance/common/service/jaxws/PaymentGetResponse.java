/*
 * Reply wrapper for paymentGet. The paymentGetResponse root holds one return element, which JAXB
 * maps to a Payment bean through the field.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;

@XmlRootElement(name = "paymentGetResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentGetResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentGetResponse {

    /**
     * Named _return because return is reserved in Java. A null Payment is omitted on output, and a
     * reply without the element leaves the field null.
     */
    @XmlElement(name = "return", namespace = "")
    private Payment _return;

    public Payment getReturn() {
        return this._return;
    }

    public void setReturn(Payment _return) {
        this._return = _return;
    }

}
