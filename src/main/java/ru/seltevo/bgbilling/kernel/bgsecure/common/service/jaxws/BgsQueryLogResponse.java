/*
 * Response wrapper for bgsQueryLog, holding the search result that the operation returns as its
 * single child element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bgsQueryLogResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "bgsQueryLogResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class BgsQueryLogResponse {
    /**
     * The element is named return, which is a Java keyword and cannot name a field, so the field
     * is result and the accessors are getReturn and setReturn.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult result;

    public SearchResult getReturn() {
        return result;
    }

    public void setReturn(SearchResult result) {
        this.result = result;
    }
}
