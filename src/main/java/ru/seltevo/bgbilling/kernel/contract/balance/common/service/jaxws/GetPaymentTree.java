/*
 * Wraps the single int argument of the getPaymentTree operation as a JAXB root element in the
 * service namespace, so a request carries it as one unqualified arg0 child.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getPaymentTree", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getPaymentTree", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class GetPaymentTree {

    /**
     * Field access binds this field directly, and an absent arg0 element leaves it at 0.
     */
    @XmlElement(name = "arg0", namespace = "")
    private int arg0;

    public int getArg0() {
        return this.arg0;
    }

    public void setArg0(int arg0) {
        this.arg0 = arg0;
    }

}
