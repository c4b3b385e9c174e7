/*
 * XML request wrapper for the searchModuleUpdate operation, carrying the whole module to be saved.
 */
package ru.seltevo.bgbilling.kernel.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.search.common.bean.SearchModule;

@XmlRootElement(name = "searchModuleUpdate", namespace = "http://service.common.search.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchModuleUpdate", namespace = "http://service.common.search.kernel.bgbilling.seltevo.ru/")
public class SearchModuleUpdate
{

    /**
     * Unqualified child element; the nested SearchModule is mapped by its own JAXB bindings, and
     * it is null if the element is absent.
     */
    @XmlElement(name = "searchModule", namespace = "")
    private SearchModule searchModule;

    public SearchModule getSearchModule()
    {
        return searchModule;
    }

    public void setSearchModule(SearchModule searchModule)
    {
        this.searchModule = searchModule;
    }
}
