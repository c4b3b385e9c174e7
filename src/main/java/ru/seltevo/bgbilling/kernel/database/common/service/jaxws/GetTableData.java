/*
 * Maps the getTableData request element, which carries a table name and a Page. propOrder fixes
 * their XML order as tableName first and page second, so reordering it changes what clients must
 * send. Fields are bound directly, so the accessors are for Java callers only.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

@XmlRootElement(
        name = "getTableData",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getTableData",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/",
        propOrder = {
    "tableName",
    "page"
}
)
public class GetTableData
 {

    // Written as an unqualified element because namespace is empty; only the root element carries
    // the service namespace. A null name omits the element.
    @XmlElement(
            name = "tableName",
            namespace = "")
    private String tableName;
    // A null page leaves the page element out of the request, and the receiving side then gets
    // null here.
    @XmlElement(
            name = "page",
            namespace = "")
    private Page page;

    /**
     * 
     * @return
     *     returns String
     */
    public String getTableName() {
        return this.tableName;
    }

    /**
     * 
     * @param tableName
     *     the value for the tableName property
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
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
