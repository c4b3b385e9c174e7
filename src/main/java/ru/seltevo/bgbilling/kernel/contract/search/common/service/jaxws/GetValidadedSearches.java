/*
 * Request wrapper for getValidadedSearches, carrying only a search data string as the unqualified
 * child searchData, with no SearchImplementation, unlike the check request.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getValidadedSearches", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getValidadedSearches", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class GetValidadedSearches {

    /**
     * An absent searchData element leaves this null, while an empty element such as <searchData/>
     * yields an empty string.
     */
    @XmlElement(name = "searchData", namespace = "")
    private String searchData;

    /**
    *
    * @return
    *     returns String
    */
    public String getSearchData()
    {
        return searchData;
    }

    /**
    *
    * @param searchData
    *     the value for the searchData property
    */
    public void setSearchData(String searchData)
    {
        this.searchData = searchData;
    }
}
