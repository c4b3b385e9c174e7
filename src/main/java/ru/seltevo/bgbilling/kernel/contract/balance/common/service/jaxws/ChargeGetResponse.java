/*
 * Binds the chargeGetResponse element, which wraps one Charge bean under a child named return.
 * JAXB fills the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;

@XmlRootElement(name = "chargeGetResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeGetResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ChargeGetResponse {

    /**
     * The underscore avoids the Java keyword return. The field stays null when the response has no
     * return element, so callers of getReturn must allow for null.
     */
    @XmlElement(name = "return", namespace = "")
    private Charge _return;

    /**
     * 
     * @return
     *     returns Charge
     */
    public Charge getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the return property
     */
    public void setReturn(Charge _return) {
        this._return = _return;
    }

}
