/*
 * Reply wrapper for paymentInfoByPaymentId. Its root carries a single return element, which JAXB
 * binds to a PaymentInfo through the private field rather than the accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentInfo;

@XmlRootElement(name = "paymentInfoByPaymentIdResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentInfoByPaymentIdResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentInfoByPaymentIdResponse {

    /**
     * The underscore sidesteps the return keyword while the XML name stays return. The setter
     * keeps the passed reference, and null drops the element.
     */
    @XmlElement(name = "return", namespace = "")
    private PaymentInfo _return;

    public PaymentInfo getReturn() {
        return this._return;
    }

    public void setReturn(PaymentInfo _return) {
        this._return = _return;
    }

}
