/*
 * Maps the getTableDataHeaders request element, which carries only the full name of the table
 * whose headers are requested. With a single field, no propOrder is needed.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "getTableDataHeaders",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getTableDataHeaders",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
public class GetTableDataHeaders
 {

    /**
     * Sent as an unqualified tableName element. A null name leaves the element out, and the
     * receiver then sees null.
     */
    @XmlElement(
            name = "tableName",
            namespace = "")
    private String tableName;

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

}
