/*
 * Request element for searchContractLimitLog: a contract id, a Page, a Period and sort keys,
 * written in the order contractId, page, period, sort. Page and Period are bound through their own
 * mappings. The searchContractLimitLogList request holds the same fields but orders them
 * contractId, period, sort, page, so the two propOrder lists are not interchangeable.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@XmlRootElement(name = "searchContractLimitLog", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchContractLimitLog", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "page", "period", "sort" })
public class SearchContractLimitLog {
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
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

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // A null value omits the page element.
    @XmlElement(name = "page", namespace = "")
    private Page page;
    // A null value omits the period element.
    @XmlElement(name = "period", namespace = "")
    private Period period;
    // Each array entry becomes its own sort element. nillable lets a null entry be written as an
    // element marked xsi:nil instead of being dropped. The setter stores the array by reference,
    // not as a copy.
    @XmlElement(name = "sort", namespace = "", nillable = true)
    private String[] sort;
}
