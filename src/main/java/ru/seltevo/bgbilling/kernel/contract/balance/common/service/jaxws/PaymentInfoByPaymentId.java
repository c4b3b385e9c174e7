/*
 * Request wrapper for paymentInfoByPaymentId, carrying one int paymentId as an unqualified child
 * element that JAXB binds through the field.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "paymentInfoByPaymentId", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentInfoByPaymentId", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentInfoByPaymentId {

    /**
     * The primitive type makes a missing element indistinguishable from an id of 0 once
     * unmarshalled.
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
