/*
 * Request element for searchContractLimitLogList with the same four values as
 * searchContractLimitLog, but serialized as contractId, period, sort, page. JAXB follows propOrder
 * when writing, so changing that list changes the element order that is sent.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@XmlRootElement(name = "searchContractLimitLogList", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchContractLimitLogList", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "period", "sort", "page" })
public class SearchContractLimitLogList {
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public String[] getSort() {
        return sort;
    }

    public void setSort(String[] sort) {
        this.sort = sort;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // A null value omits the period element.
    @XmlElement(name = "period", namespace = "")
    private Period period;
    // Sort keys as an array. Each entry is a separate sort element, placed before page here, and
    // nillable lets null entries appear as xsi:nil elements.
    @XmlElement(name = "sort", namespace = "", nillable = true)
    private String[] sort;
    // Page comes last in this request. A null value omits it.
    @XmlElement(name = "page", namespace = "")
    private Page page;
}
