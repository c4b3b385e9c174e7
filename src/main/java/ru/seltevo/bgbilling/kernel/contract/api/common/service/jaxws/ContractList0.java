/*
 * Request wrapper for contractList0, a variant of the contractList criteria. It adds a contract id
 * and replaces the long group mask with a set of label ids plus an inAllLabels flag. It keeps the
 * title, comment, fc, entity filter, subContracts, closed, hidden and page fields. JAXB binds each
 * field directly in the order given by propOrder.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;
import java.util.Set;

import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

/**
 * propOrder lists all eleven fields. inAllLabels comes last, after page, so its element must
 * follow page in the XML. Any new field has to be added here or JAXB refuses the class.
 */
@XmlRootElement(name = "contractList0", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractList0", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "title",
    "comment",
    "fc",
    "labelsIds",
    "entityFilter",
    "subContracts",
    "closed",
    "hidden",
    "page",
    "inAllLabels"
})
public class ContractList0 {

    // This is a primitive, so an omitted contractId element reads as 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    @XmlElement(name = "title", namespace = "")
    private String title;

    @XmlElement(name = "comment", namespace = "")
    private String comment;

    // This is a primitive int, so an absent fc element reads as 0.
    @XmlElement(name = "fc", namespace = "")
    private int fc;

    // Each id becomes a separate labelsIds element, and the Set collapses duplicate ids once they
    // are unmarshalled.
    @XmlElement(name = "labelsIds", namespace = "")
    private Set<Integer> labelsIds;

    // Each filter is its own repeated entityFilter element, kept in list order.
    @XmlElement(name = "entityFilter", namespace = "")
    private List<FilterEntityAttr> entityFilter;

    // subContracts, closed and hidden are primitive booleans and default to false when their
    // elements are missing.
    @XmlElement(name = "subContracts", namespace = "")
    private boolean subContracts;

    @XmlElement(name = "closed", namespace = "")
    private boolean closed;

    @XmlElement(name = "hidden", namespace = "")
    private boolean hidden;

    @XmlElement(name = "page", namespace = "")
    private Page page;

    // This boolean is placed after page in the element order, and it reads as false when its
    // element is absent.
    @XmlElement(name = "inAllLabels", namespace = "")
    private boolean inAllLabels;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getFc() {
        return fc;
    }

    public void setFc(int fc) {
        this.fc = fc;
    }

    public Set<Integer> getLabelsIds() {
        return labelsIds;
    }

    public void setLabelsIds(Set<Integer> labelsIds) {
        this.labelsIds = labelsIds;
    }

    public List<FilterEntityAttr> getEntityFilter() {
        return entityFilter;
    }

    public void setEntityFilter(List<FilterEntityAttr> entityFilter) {
        this.entityFilter = entityFilter;
    }

    public boolean isSubContracts() {
        return subContracts;
    }

    public void setSubContracts(boolean subContracts) {
        this.subContracts = subContracts;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public boolean isInAllLabels() {
        return inAllLabels;
    }

    public void setInAllLabels(boolean inAllLabels) {
        this.inAllLabels = inAllLabels;
    }

}
