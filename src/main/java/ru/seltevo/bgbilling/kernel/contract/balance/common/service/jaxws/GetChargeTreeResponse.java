/*
 * Returns one PaymentTypeItem as the answer to getChargeTree, under the root element
 * getChargeTreeResponse in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;

@XmlRootElement(name = "getChargeTreeResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getChargeTreeResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class GetChargeTreeResponse {

    /**
     * A single PaymentTypeItem, so any nesting in the result is carried inside that object's own
     * mapping. A missing return element leaves this field null.
     */
    @XmlElement(name = "return", namespace = "")
    private PaymentTypeItem _return;

    /**
     * 
     * @return
     *     returns PaymentTypeItem
     */
    public PaymentTypeItem getReturn() {
        return _return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(PaymentTypeItem _return) {
        this._return = _return;
    }

}
