/*
 * Binds the reserveList element to a bean made of a contract id, a Period and an int
 * reserveMembers. JAXB reads and writes these through the fields as unqualified children in the
 * order contractId, period, reserveMembers.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

//Элемент reserveList
@XmlRootElement(name = "reserveList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reserveList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "period",
    "reserveMembers"
})
public class ReserveList {

    // Primitive, so an absent element leaves it at 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Marshalled by whatever JAXB mapping Period itself has; a null value means the period child
    // is left out.
    @XmlElement(name = "period", namespace = "")
    private Period period;
    // Kept as a plain int and passed through unchecked; it reads as 0 when missing.
    @XmlElement(name = "reserveMembers", namespace = "")
    private int reserveMembers;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int value) {
        this.contractId = value;
    }

    public Period getPeriod() {
        return this.period;
    }

    public void setPeriod(Period value) {
        this.period = value;
    }

    public int getReserveMembers() {
        return this.reserveMembers;
    }

    public void setReserveMembers(int value) {
        this.reserveMembers = value;
    }

}
