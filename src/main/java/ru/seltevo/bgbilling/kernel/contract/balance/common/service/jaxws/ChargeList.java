package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

/**
 * Request wrapper for chargeList. The four fields go on the wire in the propOrder sequence, and
 * any new field must be added to that list.
 */
@XmlRootElement(name = "chargeList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "type",
    "period",
    "members"
})
public class ChargeList {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Because type and members are primitives, an omitted element becomes 0, so a sender cannot
    // leave them unset.
    @XmlElement(name = "type", namespace = "")
    private int type;
    // Period is a reference, so it stays null when the element is omitted, unlike the int fields
    // beside it.
    @XmlElement(name = "period", namespace = "")
    private Period period;
    @XmlElement(name = "members", namespace = "")
    private int members;

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return this.contractId;
    }

    /**
     * 
     * @param contractId
     *     the value for the contractId property
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getType() {
        return this.type;
    }

    /**
     * 
     * @param type
     *     the value for the type property
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 
     * @return
     *     returns Period
     */
    public Period getPeriod() {
        return this.period;
    }

    /**
     * 
     * @param period
     *     the value for the period property
     */
    public void setPeriod(Period period) {
        this.period = period;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getMembers() {
        return this.members;
    }

    /**
     * 
     * @param members
     *     the value for the members property
     */
    public void setMembers(int members) {
        this.members = members;
    }

}
