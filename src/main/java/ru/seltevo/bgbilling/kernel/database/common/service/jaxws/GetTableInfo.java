/*
 * Maps the getTableInfo request element, which carries only the full name of the table whose
 * information is requested. It has one field, so no propOrder is declared.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "getTableInfo",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getTableInfo",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
public class GetTableInfo
 {

    /**
     * Sent as an unqualified tableName element. When null, the element is omitted and the receiver
     * reads null.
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
