/*
 * Binds the paymentTypeTreeResponse element, whose only content is one PaymentTypeItem written as
 * an unqualified child named return.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;

//Элемент paymentTypeTreeResponse
@XmlRootElement(name = "paymentTypeTreeResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentTypeTreeResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentTypeTreeResponse {

    /**
     * The Java field carries a leading underscore because return is a reserved word, while the XML
     * name stays return. It is null until set or unmarshalled, and a null value is left out of the
     * output.
     */
    @XmlElement(name = "return", namespace = "")
    private PaymentTypeItem _return;

    /**
     * 
     * @return
     *     returns PaymentTypeItem
     */
    public PaymentTypeItem getReturn() {
        // Returns the stored item itself, not a copy.
        return this._return;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link PaymentTypeItem }
     *     
     */
    public void setReturn(PaymentTypeItem value) {
        this._return = value;
    }

}
