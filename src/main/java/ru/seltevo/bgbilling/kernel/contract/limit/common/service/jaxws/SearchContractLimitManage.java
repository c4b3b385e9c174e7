/*
 * Holds the arguments of a searchContractLimitManage call so that JAXB can read a SOAP request
 * body into it and write one from it. With field access, JAXB reads and writes the three private
 * fields directly, so the getters and setters serve Java callers only. The propOrder setting fixes
 * the child element order as contractId, then period, then sort.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

@XmlRootElement(name = "searchContractLimitManage", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchContractLimitManage", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "period",
    "sort"
})
public class SearchContractLimitManage {

    // The empty namespace leaves this child element and its siblings unqualified, unlike the
    // qualified root element. An absent contractId unmarshals to 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "period", namespace = "")
    private Page period;
    // Each array entry is written as its own sort element, and nillable lets a null entry be sent
    // as an explicit nil element.
    @XmlElement(name = "sort", namespace = "", nillable = true)
    private String[] sort;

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
     *     returns Page
     */
    public Page getPeriod() {
        return this.period;
    }

    /**
     * 
     * @param period
     *     the value for the period property
     */
    public void setPeriod(Page period) {
        this.period = period;
    }

    /**
     * 
     * @return
     *     returns String[]
     */
    public String[] getSort() {
        // Returns the stored array itself, so a caller's changes to its entries show up in this
        // request.
        return this.sort;
    }

    /**
     * 
     * @param sort
     *     the value for the sort property
     */
    public void setSort(String[] sort) {
        this.sort = sort;
    }

}
