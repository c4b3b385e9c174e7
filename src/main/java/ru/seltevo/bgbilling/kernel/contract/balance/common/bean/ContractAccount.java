/*
 * A contract's accrued sum for one service on a given date, exposed as XML attributes.
 * BalanceDetailItem turns it into a breakdown row by negating the sum and moving the date to the
 * end of that month.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.util.DebugUtils;

public class ContractAccount {

    /** Идентификатор договора */
    private int contractId;
    /** Дата */
    private Date date;
    /** Сумма */
    private BigDecimal sum;
    /** Идентификатор услуги */
    private int serviceId;

    public ContractAccount() {
    }

    public ContractAccount(int contractId, Date date, BigDecimal sum, int serviceId) {
        this.contractId = contractId;
        this.date = date;
        this.sum = sum;
        this.serviceId = serviceId;
    }

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    @XmlAttribute
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @XmlAttribute
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    @XmlAttribute
    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public String toString() {
        // Prints every field through the DebugUtils dump instead of a hand-written format.
        return DebugUtils.dumpObject(this);
    }
}
