/*
 * Request wrapper for paymentTypeDelete, carrying one int paymentTypeId as an unqualified child
 * bound by field access.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "paymentTypeDelete", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentTypeDelete", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentTypeDelete {

    /**
     * Because this is a primitive, a request lacking the element unmarshals with paymentTypeId 0
     * instead of null.
     */
    @XmlElement(name = "paymentTypeId", namespace = "")
    private int paymentTypeId;

    public int getPaymentTypeId() {
        return this.paymentTypeId;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

}
