/*
 * Maps the getTableDataRecord request element, which carries a table name and the index of the
 * record to read. propOrder fixes their order as tableName, then recordIndex.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "getTableDataRecord",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getTableDataRecord",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/",
        propOrder = {
    "tableName",
    "recordIndex"
}
)
public class GetTableDataRecord
 {

    // Unqualified element; a null name omits it from the request.
    @XmlElement(
            name = "tableName",
            namespace = "")
    private String tableName;
    // A primitive int, so it is never null and is always written. If a request lacks the element,
    // the field keeps Java's default of 0, which cannot be told apart from an explicit index 0.
    @XmlElement(
            name = "recordIndex",
            namespace = "")
    private int recordIndex;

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
     *     returns int
     */
    public int getRecordIndex() {
        return this.recordIndex;
    }

    /**
     * 
     * @param recordIndex
     *     the value for the recordIndex property
     */
    public void setRecordIndex(int recordIndex) {
        this.recordIndex = recordIndex;
    }

}
