/*
 * Request wrapper for contractListByFilter. It groups the criteria into one ContractFilters bean,
 * a list of entity attribute filters and a page, instead of the flat arguments used by
 * contractList and contractList0.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractFilters;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

/**
 * propOrder fixes the element sequence as contractFilters, then entityFilter, then page, using
 * Java field names.
 */
@XmlRootElement(name = "contractListByFilter", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractListByFilter", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractFilters",
    "entityFilter",
    "page"
})
public class ContractListByFilter {

    // The nested bean is marshalled through its own mapping, and the field stays null when its
    // element is absent.
    @XmlElement(name = "contractFilters", namespace = "")
    private ContractFilters contractFilters;

    // Each filter is written as its own repeated entityFilter element, in list order.
    @XmlElement(name = "entityFilter", namespace = "")
    private List<FilterEntityAttr> entityFilter;

    @XmlElement(name = "page", namespace = "")
    private Page page;

    public ContractFilters getContractFilters() {
        return contractFilters;
    }

    public void setContractFilters(ContractFilters contractFilters) {
        this.contractFilters = contractFilters;
    }

    public List<FilterEntityAttr> getEntityFilter() {
        return entityFilter;
    }

    public void setEntityFilter(List<FilterEntityAttr> entityFilter) {
        this.entityFilter = entityFilter;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

}
