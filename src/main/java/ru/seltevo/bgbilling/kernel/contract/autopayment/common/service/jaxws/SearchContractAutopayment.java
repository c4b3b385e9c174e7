/*
 * Request wrapper for searchContractAutopayment, with the same four fields and element order as
 * AutopaymentSearch: contract id, period, sort keys and page. JAXB binds the private fields
 * directly and writes the children unqualified under a root in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@XmlRootElement(namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", name = "searchContractAutopayment")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchContractAutopayment", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "contractId",
        "period",
        "sort",
        "page"
})
public class SearchContractAutopayment {

    // An int, so a missing element leaves 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    @XmlElement(name = "period", namespace = "")
    private Period period;

    // Written as one repeated sort element per item. nillable keeps a null item as a nil element
    // rather than omitting it.
    @XmlElement(name = "sort", namespace = "", nillable = true)
    private String[] sort;

    // Passed through unchecked and undefaulted, so it is null when the page element is absent.
    @XmlElement(name = "page", namespace = "")
    private Page page;

    public int getContractId(){
        return this.contractId;
    }

    public void setContractId(int contractId){
        this.contractId = contractId;
    }

    public Period getPeriod(){
        return this.period;
    }

    public void setPeriod(Period period){
        this.period = period;
    }

    public String[] getSort(){
        return this.sort;
    }

    public void setSort(String[] sort){
        this.sort = sort;
    }

    public Page getPage(){
        return this.page;
    }

    public void setPage(Page page){
        this.page = page;
    }

}
