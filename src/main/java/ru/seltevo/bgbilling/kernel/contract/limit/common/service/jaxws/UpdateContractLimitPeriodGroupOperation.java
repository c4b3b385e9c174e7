/*
 * Holds the arguments of updateContractLimitPeriodGroupOperation: one string naming the contracts,
 * a BigDecimal limit and an int period. JAXB writes them in that order through direct field
 * access. Unlike the single-contract requests, it has no comment field and identifies contracts by
 * text rather than by an int.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

@XmlRootElement(name = "updateContractLimitPeriodGroupOperation", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateContractLimitPeriodGroupOperation", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractsId",
    "limit",
    "period"
})
public class UpdateContractLimitPeriodGroupOperation {

    // The contracts arrive as one unparsed string, and this class does no splitting or checking of
    // it. A null value leaves the element out.
    @XmlElement(name = "contractsId", namespace = "")
    private String contractsId;
    @XmlElement(name = "limit", namespace = "")
    private BigDecimal limit;
    // Here period is a plain int, while the search request takes a Page. An absent element leaves
    // it at 0.
    @XmlElement(name = "period", namespace = "")
    private int period;

    /**
     * 
     * @return
     *     returns String
     */
    public String getContractsId() {
        return this.contractsId;
    }

    /**
     * 
     * @param contractsId
     *     the value for the contractsId property
     */
    public void setContractsId(String contractsId) {
        this.contractsId = contractsId;
    }

    /**
     * 
     * @return
     *     returns BigDecimal
     */
    public BigDecimal getLimit() {
        return this.limit;
    }

    /**
     * 
     * @param limit
     *     the value for the limit property
     */
    public void setLimit(BigDecimal limit) {
        this.limit = limit;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getPeriod() {
        return this.period;
    }

    /**
     * 
     * @param period
     *     the value for the period property
     */
    public void setPeriod(int period) {
        this.period = period;
    }

}
