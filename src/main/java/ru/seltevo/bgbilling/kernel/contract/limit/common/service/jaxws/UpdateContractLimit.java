/*
 * Holds the arguments of an updateContractLimit call: a contract id, a BigDecimal limit and a text
 * comment. JAXB marshals them in that order through direct field access.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

@XmlRootElement(name = "updateContractLimit", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateContractLimit", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "limit",
    "comment"
})
public class UpdateContractLimit {

    // An absent contractId unmarshals to 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // BigDecimal keeps the value exact across the XML round trip, so 150.25 stays 150.25 rather
    // than becoming the nearest binary double. A null limit leaves the element out.
    @XmlElement(name = "limit", namespace = "")
    private BigDecimal limit;
    // This element is not nillable, so a null comment is left out rather than sent as a nil
    // element, and the receiver sees it as absent.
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
