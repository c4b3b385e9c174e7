/*
 * Carries the four request values of the paybackList operation as a JAXB root element: contract
 * id, type, a Period and members. JAXB reads and writes the private fields directly. The propOrder
 * fixes the child order, in the schema and in marshalled XML, as contractId, type, period,
 * members, so renaming a field means updating that list too.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

@XmlRootElement(name = "paybackList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paybackList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "type",
    "period",
    "members"
})
public class PaybackList {

    // The three int fields default to 0 when their element is missing from a request.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "type", namespace = "")
    private int type;
    // A reference type, so a missing period element leaves it null.
    @XmlElement(name = "period", namespace = "")
    private Period period;
    @XmlElement(name = "members", namespace = "")
    private int members;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Period getPeriod() {
        return this.period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public int getMembers() {
        return this.members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

}
