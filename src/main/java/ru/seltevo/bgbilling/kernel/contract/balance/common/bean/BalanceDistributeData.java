/*
 * Pairs a contract id with an amount, both exposed as XML attributes, as a single entry of balance
 * distribution data.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;

public class BalanceDistributeData {

    private int contractId;

    private BigDecimal amout;

    public BalanceDistributeData() {
    }

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    @XmlAttribute
    public BigDecimal getAmout() {
        return amout;
    }

    public void setAmout(BigDecimal amout) {
        this.amout = amout;
    }

}
