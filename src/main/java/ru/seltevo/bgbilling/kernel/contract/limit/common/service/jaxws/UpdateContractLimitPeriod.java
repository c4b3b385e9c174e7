package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

/**
 * Request wrapper for updateContractLimitPeriod. It carries the same fields as updateContractLimit
 * plus an int period, which sits between limit and comment in the element order.
 */
@XmlRootElement(name = "updateContractLimitPeriod", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateContractLimitPeriod", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "limit",
    "period",
    "comment"
})
public class UpdateContractLimitPeriod {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "limit", namespace = "")
    private BigDecimal limit;
    // Here period is a plain int, unlike the Page type used for period in
    // SearchContractLimitManage. If the element is missing, it unmarshals to 0.
    @XmlElement(name = "period", namespace = "")
    private int period;
    @XmlElement(name = "comment", namespace = "")
    private String comment;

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

    /**
     * 
     * @return
     *     returns String
     */
    public String getComment() {
        return this.comment;
    }

    /**
     * 
     * @param comment
     *     the value for the comment property
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

}
