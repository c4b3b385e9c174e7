/*
 * JAXB wrapper for the contractPeriodSearch request, bundling the contract id, sort keys and
 * paging settings into one element with fixed child order.
 */
package ru.seltevo.bgbilling.kernel.contract.period.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

/**
 * propOrder pins the children to the parameter order of contractPeriodSearch, and JAXB requires
 * every mapped field to be listed there.
 */
@XmlRootElement(name = "contractPeriodSearch", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPeriodSearch", namespace = "http://service.common.period.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId", "sort", "page"})
public class ContractPeriodSearch {
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    // Each array entry is marshalled as its own repeated sort element, so the array length equals
    // the number of sort elements.
    @XmlElement(name = "sort", namespace = "", nillable = true)
    private String[] sort;

    // Marshalled as a nested page element; without it the field stays null.
    @XmlElement(name = "page", namespace = "")
    private Page page;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public String[] getSort() {
        return this.sort;
    }

    public void setSort(String[] sort) {
        this.sort = sort;
    }

    public Page getPage() {
        return this.page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

}
