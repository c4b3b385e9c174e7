/*
 * Request wrapper that JAXB binds to contractPasswordLogs, sending a contractId, an array of sort
 * strings and a Page. These are unqualified children in the order contractId, sort, page, as
 * propOrder fixes.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPasswordLogs", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "sort",
    "page"
})
@XmlRootElement(name = "contractPasswordLogs", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractPasswordLogs {

    // Unmarshals to 0 when the contractId element is missing.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Each array entry is written as a separate sort element. nillable lets a null entry appear as
    // an element marked xsi:nil instead of being dropped.
    @XmlElement(name = "sort", namespace = "", nillable = true)
    private String[] sort;
    @XmlElement(name = "page", namespace = "")
    private ru.seltevo.common.model.Page page;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    // Returns the stored array, not a copy, so edits by the caller change what is marshalled.
    public String[] getSort() {
        return this.sort;
    }

    public void setSort(String[] sort) {
        this.sort = sort;
    }

    public ru.seltevo.common.model.Page getPage() {
        return this.page;
    }

    public void setPage(ru.seltevo.common.model.Page page) {
        this.page = page;
    }

}
