/*
 * JAXB request wrapper for getContractEntriesFromSqlQuery. It carries the query text and the
 * FieldNameSQL column whose values should come back, written as unqualified elements in propOrder
 * order.
 */
package ru.seltevo.bgbilling.kernel.admin.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.admin.common.bean.FieldNameSQL;

@XmlRootElement(
        name = "getContractEntriesFromSqlQuery",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getContractEntriesFromSqlQuery",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/",
        propOrder = {
                "query",
                "fieldNameSQL"
        })
public class GetContractEntriesFromSqlQuery {

    @XmlElement(name = "query", namespace = "")
    private String query;

    // JAXB writes the enum as its constant name, ID or TITLE, so renaming a constant changes the
    // XML that clients must send.
    @XmlElement(name = "fieldNameSQL", namespace = "")
    private FieldNameSQL fieldNameSQL;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public FieldNameSQL getFieldNameSQL() {
        return fieldNameSQL;
    }

    public void setFieldNameSQL(FieldNameSQL fieldNameSQL) {
        this.fieldNameSQL = fieldNameSQL;
    }
}
