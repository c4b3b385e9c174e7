/*
 * Request wrapper for paymentInfoByPaymentIds that carries a list of integer ids, bound by field
 * under the root element.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "paymentInfoByPaymentIds", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentInfoByPaymentIds", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentInfoByPaymentIds {

    /**
     * Each list entry is written as its own repeated paymentIds element, with no wrapper around
     * them. The getter and setter hand over the list itself, so changes made through either reach
     * this request.
     */
    @XmlElement(name = "paymentIds", namespace = "")
    private List<Integer> paymentIds;

    public List<Integer> getPaymentIds() {
        return this.paymentIds;
    }

    public void setPaymentIds(List<Integer> paymentIds) {
        this.paymentIds = paymentIds;
    }

}
