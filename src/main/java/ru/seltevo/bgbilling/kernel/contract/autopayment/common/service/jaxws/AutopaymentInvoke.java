/*
 * Request wrapper for autopaymentInvoke, holding the contract id and the amount. JAXB reads and
 * writes the private fields directly, so the accessors serve only Java callers.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

/**
 * Only the root element is in the service namespace. propOrder puts contractId before amount,
 * matching the service method's parameter order.
 */
@XmlRootElement(namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", name = "autopaymentInvoke")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "autopaymentInvoke", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "amount"
})
public class AutopaymentInvoke {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    // Stays null when the amount element is absent, whereas contractId falls back to 0.
    @XmlElement(name = "amount", namespace = "")
    private BigDecimal amount;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

}
