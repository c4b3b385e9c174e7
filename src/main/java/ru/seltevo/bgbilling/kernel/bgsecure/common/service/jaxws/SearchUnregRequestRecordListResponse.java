package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

/**
 * Поиск дат сессий списку запросов на регистрацию
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "searchUnregRequestRecordListResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchUnregRequestRecordListResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class SearchUnregRequestRecordListResponse {

    /** Результат поиска */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    /** Результат поиска
     *
     * @return
     *     returns SearchResult
     */
    public SearchResult getReturn() {
        // Null when no return element was present in the reply.
        return this._return;
    }

    /** Результат поиска
     *
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(final SearchResult _return) {
        // The value is kept by reference and marshalled at send time, not when it is set.
        this._return = _return;
    }

}
