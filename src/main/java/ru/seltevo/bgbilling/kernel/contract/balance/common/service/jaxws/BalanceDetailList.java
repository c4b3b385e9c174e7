/*
 * Binds the balanceDetailList element of the service namespace to a bean that JAXB can marshal and
 * unmarshal, with its children always in the order contractId, period, available. Field access
 * means JAXB reads and writes the private fields directly. The getters and setters serve Java
 * callers only and add no logic or checks.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

@XmlRootElement(name = "balanceDetailList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "balanceDetailList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "period",
    "available"
})
public class BalanceDetailList {

    // Each child element has an empty namespace, so it is written unqualified even though the root
    // element is qualified. A missing contractId element leaves this primitive at 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "period", namespace = "")
    private Period period;
    // This is a primitive boolean, so an absent element unmarshals as false and cannot be told
    // apart from an explicit false.
    @XmlElement(name = "available", namespace = "")
    private boolean available;

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return this.contractId;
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
        return this.period;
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
     *     returns boolean
     */
    public boolean isAvailable() {
        return this.available;
    }

    /**
     * 
     * @param available
     *     the value for the available property
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

}
