/*
 * Asks for the balances of one contract over a Period, encoded as the root element
 * contractBalanceList whose children follow propOrder: contractId, then period. The matching
 * reply, ContractBalanceListResponse, returns a list of ContractBalance.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

@XmlRootElement(name = "contractBalanceList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractBalanceList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "period"
})
public class ContractBalanceList {

    // A primitive int, so the element is always present on output, and it reads as 0 when the
    // input omits it.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Null if not set, and JAXB then leaves out the period element rather than sending an empty
    // one.
    @XmlElement(name = "period", namespace = "")
    private Period period;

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

}
