/*
 * Binds the chargeTypeUpdate element, which carries one ChargeType bean under an unqualified
 * chargeType child. JAXB reads and writes the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;

@XmlRootElement(name = "chargeTypeUpdate", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeTypeUpdate", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ChargeTypeUpdate {

    /**
     * The field is null when the chargeType element is absent on unmarshal, and it is left out on
     * marshal while it is null.
     */
    @XmlElement(name = "chargeType", namespace = "")
    private ChargeType chargeType;

    /**
     * 
     * @return
     *     returns ChargeType
     */
    public ChargeType getChargeType() {
        return this.chargeType;
    }

    /**
     * 
     * @param chargeType
     *     the value for the chargeType property
     */
    public void setChargeType(ChargeType chargeType) {
        // Stores the reference as given, without copying it, so later changes to that ChargeType
        // object are seen here.
        this.chargeType = chargeType;
    }

}
