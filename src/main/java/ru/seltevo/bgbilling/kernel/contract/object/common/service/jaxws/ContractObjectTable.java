/*
 * Holds the XML body of a contractObjectTable call, which combines a contract id, a title filter,
 * an integer type filter and a Page, written in that order. The reply,
 * ContractObjectTableResponse, returns a SearchResult. Unlike the two int fields, filterTitle and
 * page are references and may be absent.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

@XmlRootElement(name = "contractObjectTable", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectTable", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "filterTitle",
    "filterType",
    "page"
})
public class ContractObjectTable {
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // A null title is left out of the XML on marshalling, because the element is not nillable. A
    // missing element unmarshals to null.
    @XmlElement(name = "filterTitle", namespace = "")
    private String filterTitle;
    // Int filter: an absent element reads as 0, which cannot be told apart from a 0 that was sent.
    @XmlElement(name = "filterType", namespace = "")
    private int filterType;
    // The Page type comes from the common model package. When page is null, no page element is
    // written.
    @XmlElement(name = "page", namespace = "")
    private Page page;

    public int getContractId() {
        return this.contractId;
    }

    /**
     * @param contractId the contractId to set
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public String getFilterTitle() {
        return this.filterTitle;
    }

    public void setFilterTitle(String filterTitle) {
        this.filterTitle = filterTitle;
    }

    public int getFilterType() {
        return this.filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public Page getPage() {
        return this.page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
