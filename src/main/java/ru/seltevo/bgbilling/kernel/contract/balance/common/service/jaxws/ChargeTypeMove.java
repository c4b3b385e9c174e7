/*
 * Binds the chargeTypeMove element, which has an int chargeTypeId followed by a list of integer
 * ids, always in that order. JAXB reads and writes both fields directly, and the accessors add no
 * checks.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "chargeTypeMove", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeTypeMove", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "chargeTypeId",
    "idList"
})
public class ChargeTypeMove {

    // As a primitive, this field is 0 when the chargeTypeId element is absent.
    @XmlElement(name = "chargeTypeId", namespace = "")
    private int chargeTypeId;
    // Each id is written as its own repeated idList element rather than as one element that
    // contains them all. With no idList elements, the field stays null instead of becoming empty.
    @XmlElement(name = "idList", namespace = "")
    private List<Integer> idList;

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

    /**
     * 
     * @return
     *     returns List<Integer>
     */
    public List<Integer> getIdList() {
        // Returns the stored list itself, so caller changes are visible in this bean.
        return this.idList;
    }

    /**
     * 
     * @param idList
     *     the value for the idList property
     */
    public void setIdList(List<Integer> idList) {
        this.idList = idList;
    }

}
