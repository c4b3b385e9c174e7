/*
 * Request element for contractLimitMove with three values, written in the fixed order contractId,
 * amount, days. JAXB fills and reads the fields directly. The getters and setters only serve Java
 * code that builds or reads the request.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

@XmlRootElement(name = "contractLimitMove", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractLimitMove", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "amount", "days" })
public class ContractLimitMove {
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // BigDecimal can be null, which omits the amount element. The int fields around it always
    // appear and default to 0 when missing on input.
    @XmlElement(name = "amount", namespace = "")
    private BigDecimal amount;
    // A plain day count. The class sets no range on it, so any int, including 0 or a negative
    // value, passes through unchanged.
    @XmlElement(name = "days", namespace = "")
    private int days;
}
