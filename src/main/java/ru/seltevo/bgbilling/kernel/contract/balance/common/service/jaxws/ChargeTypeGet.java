/*
 * Binds the chargeTypeGet element, which holds one unqualified chargeTypeId child. JAXB moves the
 * value through the field, not through the accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "chargeTypeGet", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeTypeGet", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ChargeTypeGet {

    /**
     * This primitive field unmarshals as 0 when the chargeTypeId element is missing.
     */
    @XmlElement(name = "chargeTypeId", namespace = "")
    private int chargeTypeId;

    /**
     * 
     * @return
     *     returns int
     */
    public int getChargeTypeId() {
        return this.chargeTypeId;
    }

    /**
     * 
     * @param chargeTypeId
     *     the value for the chargeTypeId property
     */
    public void setChargeTypeId(int chargeTypeId) {
        this.chargeTypeId = chargeTypeId;
    }

}
