/*
 * Maps the dropTables request element of DatabaseService to Java, holding the names of the tables
 * to delete. Fields are read and written directly through field access, so the getter and setter
 * here serve only Java callers, not the XML binding.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(
        name = "dropTables",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "dropTables",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
public class DropTables
 {

    /**
     * Each list entry travels as its own unqualified tableNames element with no wrapper element
     * around them. When no such elements arrive, the field stays null.
     */
    @XmlElement(
            name = "tableNames",
            namespace = "")
    private List<String> tableNames;

    /**
     * 
     * @return
     *     returns List<String>
     */
    public List<String> getTableNames() {
        return this.tableNames;
    }

    /**
     * 
     * @param tableNames
     *     the value for the tableNames property
     */
    public void setTableNames(List<String> tableNames) {
        this.tableNames = tableNames;
    }

}
