/*
 * Wraps one Charge object as the JAXB root element chargeUpdate, so it can be sent as the payload
 * of a charge update call that ChargeUpdateResponse answers.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;

@XmlRootElement(name = "chargeUpdate", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeUpdate", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ChargeUpdate {

    /**
     * Serialized as the unqualified child element charge. If it is never set it stays null, and
     * JAXB then leaves the element out on output instead of writing an empty one.
     */
    @XmlElement(name = "charge", namespace = "")
    private Charge charge;

    /**
     * 
     * @return
     *     returns Charge
     */
    public Charge getCharge() {
        return charge;
    }

    /**
     * 
     * @param charge
     *     the value for the charge property
     */
    public void setCharge(Charge charge) {
        this.charge = charge;
    }

}
