/*
 * Holds the reply to getPaymentTree. The getPaymentTreeResponse root carries one unqualified
 * return child, which JAXB maps onto a PaymentTypeItem through the field rather than the
 * accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;

@XmlRootElement(name = "getPaymentTreeResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getPaymentTreeResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class GetPaymentTreeResponse {

    /**
     * Named _return because return is a Java keyword, while the XML name stays return. A null
     * value leaves the element out when marshalling.
     */
    @XmlElement(name = "return", namespace = "")
    private PaymentTypeItem _return;

    public PaymentTypeItem getReturn() {
        return this._return;
    }

    public void setReturn(PaymentTypeItem _return) {
        this._return = _return;
    }

}
