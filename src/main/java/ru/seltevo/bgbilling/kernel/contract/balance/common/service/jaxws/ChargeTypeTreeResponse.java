/*
 * Binds the chargeTypeTreeResponse element, which holds a single PaymentTypeItem under the child
 * name return. JAXB sets the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;

@XmlRootElement(name = "chargeTypeTreeResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeTypeTreeResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ChargeTypeTreeResponse {

    /**
     * The underscore avoids the Java keyword return. The field stays null if the return element is
     * missing, so getReturn may yield null.
     */
    @XmlElement(name = "return", namespace = "")
    private PaymentTypeItem _return;

    /**
     * 
     * @return
     *     returns PaymentTypeItem
     */
    public PaymentTypeItem getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the return property
     */
    public void setReturn(PaymentTypeItem _return) {
        this._return = _return;
    }

}
