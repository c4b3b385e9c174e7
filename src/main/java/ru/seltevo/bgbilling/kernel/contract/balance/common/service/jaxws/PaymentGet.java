/*
 * Request wrapper for paymentGet that holds one int, paymentId, as an unqualified child of the
 * root element. JAXB binds the private field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "paymentGet", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentGet", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentGet {

    /**
     * Left at 0 when the paymentId element is absent, since the field is a primitive.
     */
    @XmlElement(name = "paymentId", namespace = "")
    private int paymentId;

    public int getPaymentId() {
        return this.paymentId;
    }

    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

}
