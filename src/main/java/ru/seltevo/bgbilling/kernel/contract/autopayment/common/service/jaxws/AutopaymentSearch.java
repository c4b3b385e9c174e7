/*
 * Request wrapper for autopaymentSearch, carrying the contract id, period, sort keys and page in
 * that element order. JAXB binds the fields directly, and each child element is unqualified while
 * the root sits in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@XmlRootElement(namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", name = "autopaymentSearch")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "autopaymentSearch", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "period",
        "sort",
        "page"
})
public class AutopaymentSearch {

    // An int, so a missing element leaves 0 rather than null.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    @XmlElement(name = "period", namespace = "")
    private Period period;

    // Each array item becomes its own repeated sort element. nillable lets a null item be written
    // as a nil element instead of being dropped, so item positions are kept.
    @XmlElement(name = "sort", namespace = "", nillable = true)
    private String[] sort;

    // Carried as given: the wrapper neither checks nor defaults it, so it is null when the element
    // is absent.
    @XmlElement(name = "page", namespace = "")
    private Page page;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public Period getPeriod() {
        return this.period;
    }

    public void setPeriod(Period period) {
        this.period = period;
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
