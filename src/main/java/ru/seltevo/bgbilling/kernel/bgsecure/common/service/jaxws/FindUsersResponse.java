/*
 * Response wrapper for findUsers, holding the search result that the operation returns as its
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
@XmlType(name = "findUsersResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "findUsersResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class FindUsersResponse {
    /**
     * The element is named return, a Java keyword, so the field is called result while the
     * accessors are getReturn and setReturn.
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
