/*
 * XML request wrapper for the searchModuleDelete operation, carrying only the id of the module to
 * remove.
 */
package ru.seltevo.bgbilling.kernel.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "searchModuleDelete", namespace = "http://service.common.search.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchModuleDelete", namespace = "http://service.common.search.kernel.bgbilling.seltevo.ru/")
public class SearchModuleDelete
{

    /**
     * The empty namespace keeps this child unqualified inside the namespaced root; being a
     * primitive, the id stays 0 if the element is missing.
     */
    @XmlElement(name = "searchModuleId", namespace = "")
    private int searchModuleId;


    public int getSearchModuleId()
    {
        return searchModuleId;
    }

    public void setSearchModuleId(int searchModuleId)
    {
        this.searchModuleId = searchModuleId;
    }
}
