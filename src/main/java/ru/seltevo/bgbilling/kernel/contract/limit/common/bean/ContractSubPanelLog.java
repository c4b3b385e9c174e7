/*
 * Describes one row of a contract's limit sub-panel log, adding to the inherited id and title a
 * contract id, a sum, two dates and a textual status, all published as XML attributes. It is a
 * plain mutable bean with no checks or derived values.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.model.IdTitle;

public class ContractSubPanelLog extends IdTitle {
    private int contractId;
    private BigDecimal sum;
    private Date date1;
    private Date date2;
    /**
     * Unlike ContractLimitMovement, whose status is an int, this status is kept as text.
     */
    private String status;

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    @XmlAttribute
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    @XmlAttribute
    public Date getDate1() {
        return date1;
    }

    public void setDate1(Date date1) {
        this.date1 = date1;
    }

    @XmlAttribute
    public Date getDate2() {
        return date2;
    }

    public void setDate2(Date date2) {
        this.date2 = date2;
    }

    @XmlAttribute
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
