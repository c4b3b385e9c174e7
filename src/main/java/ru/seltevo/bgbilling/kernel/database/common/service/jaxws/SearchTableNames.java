/*
 * Maps the searchTableNames request element, which carries the four parameters of
 * DatabaseService.searchTableNames: module id, table name mask, sort keys and Page. propOrder
 * fixes their XML order as moduleId, tableNameMask, sort, page, so changing it changes the wire
 * format clients must follow. Fields are bound directly, and the accessors serve Java callers
 * only.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

@XmlRootElement(
        name = "searchTableNames",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "searchTableNames",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/",
        propOrder = {
    "moduleId",
    "tableNameMask",
    "sort",
    "page"
}
)
public class SearchTableNames
 {

    // Primitive int, so the element is always written. When it is absent from an incoming request,
    // the field is left at 0.
    @XmlElement(
            name = "moduleId",
            namespace = "")
    private int moduleId;
    // Mask for searching table names, sent as an unqualified element. A null mask omits it.
    @XmlElement(
            name = "tableNameMask",
            namespace = "")
    private String tableNameMask;
    // Each array entry becomes a repeated sort element with no wrapper. nillable lets a null entry
    // be sent as an xsi:nil element, so it keeps its position in the array instead of being
    // dropped.
    @XmlElement(
            name = "sort",
            namespace = "",
            nillable = true)
    private String[] sort;
    // A null page leaves the page element out of the request.
    @XmlElement(
            name = "page",
            namespace = "")
    private Page page;

    /**
     * 
     * @return
     *     returns int
     */
    public int getModuleId() {
        return this.moduleId;
    }

    /**
     * 
     * @param moduleId
     *     the value for the moduleId property
     */
    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * 
     * @return
     *     returns String
     */
    public String getTableNameMask() {
        return this.tableNameMask;
    }

    /**
     * 
     * @param tableNameMask
     *     the value for the tableNameMask property
     */
    public void setTableNameMask(String tableNameMask) {
        this.tableNameMask = tableNameMask;
    }

    /**
     * 
     * @return
     *     returns String[]
     */
    public String[] getSort() {
        return this.sort;
    }

    /**
     * 
     * @param sort
     *     the value for the sort property
     */
    public void setSort(String[] sort) {
        this.sort = sort;
    }

    /**
     * 
     * @return
     *     returns Page
     */
    public Page getPage() {
        return this.page;
    }

    /**
     * 
     * @param page
     *     the value for the page property
     */
    public void setPage(Page page) {
        this.page = page;
    }

}
