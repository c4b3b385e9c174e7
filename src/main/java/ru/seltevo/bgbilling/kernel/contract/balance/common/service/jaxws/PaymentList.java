/*
 * Carries the paymentList request as unqualified children of the root element: a contract id, a
 * Period and members. JAXB fills the private fields directly, and propOrder fixes their order as
 * contractId, period, members. Its entries must match the field names, or building the JAXB
 * context fails.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

@XmlRootElement(name = "paymentList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "period",
    "members"
})
public class PaymentList {

    // The int fields read as 0 when their elements are missing, while period stays null.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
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
