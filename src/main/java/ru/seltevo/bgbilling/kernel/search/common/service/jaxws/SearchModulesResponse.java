/*
 * XML response wrapper for searchModules, holding the result list returned by the service.
 */
package ru.seltevo.bgbilling.kernel.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "searchModulesResponse", namespace = "http://service.common.search.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchModulesResponse", namespace = "http://service.common.search.kernel.bgbilling.seltevo.ru/")
public class SearchModulesResponse
{

    /**
     * The element is named "return", which cannot be a Java identifier, so the field has another
     * name and the accessors are getReturn and setReturn.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchResult searchResult;

    public SearchResult getReturn()
    {
        return searchResult;
    }

    public void setReturn(SearchResult searchResult)
    {
        this.searchResult = searchResult;
    }
}
