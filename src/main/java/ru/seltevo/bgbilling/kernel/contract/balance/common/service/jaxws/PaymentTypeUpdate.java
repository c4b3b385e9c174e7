/*
 * Binds the paymentTypeUpdate element to a bean wrapping one PaymentType, which is written as an
 * unqualified paymentType child and read back into the field by JAXB field access.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;

//Элемент paymentTypeUpdate
@XmlRootElement(name = "paymentTypeUpdate", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentTypeUpdate", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentTypeUpdate {

    /**
     * Null until set; while it is null, the paymentType child is omitted from the marshalled XML.
     */
    @XmlElement(name = "paymentType", namespace = "")
    private PaymentType paymentType;

    /**
     * 
     * @return
     *     returns PaymentType
     */
    public PaymentType getPaymentType() {
        // Hands back the stored object itself, so edits to it show up in the next marshal.
        return this.paymentType;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link PaymentType }
     *     
     */
    public void setPaymentType(PaymentType value) {
        this.paymentType = value;
    }

}
