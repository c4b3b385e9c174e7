/*
 * Binds the chargeTypeDeleteResponse element, whose single int child is named return. JAXB
 * accesses the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "chargeTypeDeleteResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeTypeDeleteResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ChargeTypeDeleteResponse {

    /**
     * The underscore avoids the Java keyword return. An absent element leaves the value at 0
     * rather than failing the unmarshal.
     */
    @XmlElement(name = "return", namespace = "")
    private int _return;

    /**
     * 
     * @return
     *     returns int
     */
    public int getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the return property
     */
    public void setReturn(int _return) {
        this._return = _return;
    }

}
