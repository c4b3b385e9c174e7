/*
 * Binds the chargeTypeGetResponse element, which wraps a single ChargeType bean under the child
 * name return. JAXB sets the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;

@XmlRootElement(name = "chargeTypeGetResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeTypeGetResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ChargeTypeGetResponse {

    /**
     * The underscore avoids the Java keyword return. The field stays null when no return element
     * arrives, so getReturn can yield null.
     */
    @XmlElement(name = "return", namespace = "")
    private ChargeType _return;

    /**
     * 
     * @return
     *     returns ChargeType
     */
    public ChargeType getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the return property
     */
    public void setReturn(ChargeType _return) {
        this._return = _return;
    }

}
