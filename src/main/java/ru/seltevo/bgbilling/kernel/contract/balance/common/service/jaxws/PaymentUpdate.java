/*
 * Binds the paymentUpdate element to a bean that pairs a Payment with a distribution string. JAXB
 * accesses both fields directly and writes them as unqualified children, payment first and
 * distribution second, as fixed by propOrder. The getters and setters only serve Java callers.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;

//Элемент paymentUpdate
@XmlRootElement(name = "paymentUpdate", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentUpdate", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "payment",
    "distribution"
})
public class PaymentUpdate {

    // Null until set, in which case no payment child is written.
    @XmlElement(name = "payment", namespace = "")
    private Payment payment;
    // Passed through as opaque text, since this class neither parses nor checks it; a null value
    // drops the element.
    @XmlElement(name = "distribution", namespace = "")
    private String distribution;

    /**
     * 
     * @return
     *     returns Payment
     */
    public Payment getPayment() {
        return this.payment;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Payment }
     *     
     */
    public void setPayment(Payment value) {
        this.payment = value;
    }

    /**
     * 
     * @return
     *     returns String
     */
    public String getDistribution() {
        return this.distribution;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDistribution(String value) {
        this.distribution = value;
    }

}
