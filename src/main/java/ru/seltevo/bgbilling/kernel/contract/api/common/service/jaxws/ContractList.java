/*
 * Request wrapper for contractList that bundles the criteria of a contract listing. These are
 * title and comment strings, an fc value, a group mask, entity attribute filters, three boolean
 * flags and a page. JAXB binds every field directly and writes the elements in the fixed
 * propOrder.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

/**
 * propOrder names all nine fields in the order their elements must appear. A new field that is not
 * listed here makes JAXB reject the class, and the names are Java field names, not element names.
 */
@XmlRootElement(name = "contractList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "title",
    "comment",
    "fc",
    "groupMask",
    "entityFilter",
    "subContracts",
    "closed",
    "hidden",
    "page"
})
public class ContractList {

    @XmlElement(name = "title", namespace = "")
    private String title;

    @XmlElement(name = "comment", namespace = "")
    private String comment;

    // This is a primitive int, so an omitted fc element reads as 0.
    @XmlElement(name = "fc", namespace = "")
    private int fc;

    // This is a 64-bit long, and an absent groupMask element leaves it at 0.
    @XmlElement(name = "groupMask", namespace = "")
    private long groupMask;

    // Each filter is written as its own repeated entityFilter element, in list order.
    @XmlElement(name = "entityFilter", namespace = "")
    private List<FilterEntityAttr> entityFilter;

    // This flag and the closed and hidden flags below are primitive booleans, so each reads as
    // false when its element is absent.
    @XmlElement(name = "subContracts", namespace = "")
    private boolean subContracts;

    @XmlElement(name = "closed", namespace = "")
    private boolean closed;

    @XmlElement(name = "hidden", namespace = "")
    private boolean hidden;

    // The same Page type also appears as the page element of the contractList0 and
    // contractListByFilter responses.
    @XmlElement(name = "page", namespace = "")
    private Page page;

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

    public long getGroupMask() {
        return groupMask;
    }

    public void setGroupMask(long groupMask) {
        this.groupMask = groupMask;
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

}
