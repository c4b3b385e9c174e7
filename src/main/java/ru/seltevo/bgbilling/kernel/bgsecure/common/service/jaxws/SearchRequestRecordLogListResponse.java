package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

/**
 *
 * Результат поиска заявок пользователей
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "searchRequestRecordLogListResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchRequestRecordLogListResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class SearchRequestRecordLogListResponse {

    /** Результат поиска заявок пользователей */
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    /** Результат поиска заявок пользователей
     *
     * @return
     *     returns SearchResult
     */
    public SearchResult getReturn() {
        // Null when the reply held no return element; the element is unqualified because its
        // namespace is empty.
        return this._return;
    }

    /** Результат поиска заявок пользователей
     *
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(final SearchResult _return) {
        // The object is kept by reference and marshalled as whatever it holds at send time.
        this._return = _return;
    }

}
