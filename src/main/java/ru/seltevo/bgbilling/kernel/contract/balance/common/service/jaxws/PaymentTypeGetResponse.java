/*
 * Reply wrapper for paymentTypeGet. Its root carries one return element, which JAXB maps to a
 * PaymentType bean through the private field.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;

@XmlRootElement(name = "paymentTypeGetResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentTypeGetResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentTypeGetResponse {

    /**
     * The underscore avoids the return keyword. A null PaymentType omits the element, and a reply
     * without it leaves the field null.
     */
    @XmlElement(name = "return", namespace = "")
    private PaymentType _return;

    public PaymentType getReturn() {
        return this._return;
    }

    public void setReturn(PaymentType _return) {
        this._return = _return;
    }

}
