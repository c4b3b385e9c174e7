/*
 * Binds the chargeDeleteResponse element, whose single int child is named return. JAXB sets the
 * field directly through field access.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "chargeDeleteResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeDeleteResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ChargeDeleteResponse {

    /**
     * The underscore avoids the Java keyword return. If the element is absent on unmarshal, the
     * primitive keeps its default of 0.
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
