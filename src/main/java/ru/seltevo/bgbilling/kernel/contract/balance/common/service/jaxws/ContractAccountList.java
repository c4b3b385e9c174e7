/*
 * Requests the account list of one contract over a Period, marshalled as the root element
 * contractAccountList with children in the propOrder sequence contractId, period, members. Its
 * answer, ContractAccountListResponse, carries a SearchResult. The setters only store values, so
 * no check on the id, period or members happens in this class.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

@XmlRootElement(name = "contractAccountList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractAccountList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "period",
    "members"
})
public class ContractAccountList {

    // Because the field is a primitive int, an unset contract id is marshalled as 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "period", namespace = "")
    private Period period;
    // Declared as an int, not a boolean, so any int value is carried through unchanged. An absent
    // members element reads back as 0.
    @XmlElement(name = "members", namespace = "")
    private int members;

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return contractId;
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
     *     returns Period
     */
    public Period getPeriod() {
        return period;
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
        return members;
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
