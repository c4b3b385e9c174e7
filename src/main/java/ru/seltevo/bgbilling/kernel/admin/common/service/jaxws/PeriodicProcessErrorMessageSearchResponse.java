package ru.seltevo.bgbilling.kernel.admin.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

/**
 * Result from periodicProcessErrorMessageSearch operation
 */
@XmlRootElement(
        name = "periodicProcessErrorMessageSearchResponse",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "periodicProcessErrorMessageSearchResponse",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
public class PeriodicProcessErrorMessageSearchResponse {

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     * @return
     *     returns SearchResult
     */
    public SearchResult getReturn() {
        // Raw SearchResult with no type argument; PeriodicProcessErrorMessage must be in the JAXB
        // context, as AdminService declares, for the items to unmarshal.
        return this._return;
    }

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(SearchResult _return) {
        // Stores the reference as is; callers need an unchecked cast to get the typed SearchResult
        // back.
        this._return = _return;
    }

}
