package ru.seltevo.bgbilling.kernel.admin.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

/**
 * Result from getContractEntriesFromSqlQuery operation
 */
@XmlRootElement(
        name = "getContractEntriesFromSqlQueryResponse",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getContractEntriesFromSqlQueryResponse",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
public class GetContractEntriesFromSqlQueryResponse {

    /**
     * 
     * Получить список значений договоров, подходящих под запрос.
     * 
     */
    @XmlElement(name = "return", namespace = "")
    private List<String> _return;

    /**
     * 
     * Получить список значений договоров, подходящих под запрос.
     * 
     * @return
     *     returns List<String>
     */
    public List<String> getReturn() {
        // Returns the list itself, so callers share it with this response; null when the element
        // was absent.
        return this._return;
    }

    /**
     * 
     * Получить список значений договоров, подходящих под запрос.
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<String> _return) {
        // Stores the given reference as is; an empty list and a null list are both possible
        // values.
        this._return = _return;
    }

}
