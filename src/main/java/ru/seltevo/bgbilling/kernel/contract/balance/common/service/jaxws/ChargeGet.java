/*
 * Binds the chargeGet element, which holds a single unqualified chargeId child. JAXB moves the
 * value through the field rather than the accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "chargeGet", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeGet", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ChargeGet {

    /**
     * The field is a primitive int, so an absent chargeId element unmarshals as 0.
     */
    @XmlElement(name = "chargeId", namespace = "")
    private int chargeId;

    /**
     * 
     * @return
     *     returns int
     */
    public int getChargeId() {
        return this.chargeId;
    }

    /**
     * 
     * @param chargeId
     *     the value for the chargeId property
     */
    public void setChargeId(int chargeId) {
        this.chargeId = chargeId;
    }

}
