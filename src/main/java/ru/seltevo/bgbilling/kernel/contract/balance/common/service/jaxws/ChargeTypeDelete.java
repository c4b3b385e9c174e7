/*
 * Binds the chargeTypeDelete element, which carries one unqualified chargeTypeId child. JAXB reads
 * and writes the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "chargeTypeDelete", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeTypeDelete", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ChargeTypeDelete {

    /**
     * As a primitive int, this field unmarshals as 0 when the chargeTypeId element is absent.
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
