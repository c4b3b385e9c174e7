/*
 * Binds the chargeTypeListResponse element, whose content is a list of ChargeType beans under the
 * child name return. JAXB fills the list through field access.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;

@XmlRootElement(name = "chargeTypeListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeTypeListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ChargeTypeListResponse {

    /**
     * The underscore avoids the Java keyword return. Each ChargeType is written as a repeated
     * return element, and the field stays null when none are present.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ChargeType> _return;

    /**
     * 
     * @return
     *     returns List<ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType>
     */
    public List<ChargeType> getReturn() {
        // Returns the list held by this bean, not a copy, so edits by the caller change this bean.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the return property
     */
    public void setReturn(List<ChargeType> _return) {
        this._return = _return;
    }

}
