/*
 * JAXB request wrapper for the updatePaymentInfo operation, carrying one PaymentInfo bean under an
 * updatePaymentInfo root element in the service namespace, with its fields bound directly by field
 * access.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentInfo;

@XmlRootElement(name = "updatePaymentInfo", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updatePaymentInfo", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class UpdatePaymentInfo {

    /**
     * The PaymentInfo is written as an unqualified paymentInfo child, and it stays null after
     * unmarshalling if that element is absent.
     */
    @XmlElement(name = "paymentInfo", namespace = "")
    private PaymentInfo paymentInfo;

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }
}
