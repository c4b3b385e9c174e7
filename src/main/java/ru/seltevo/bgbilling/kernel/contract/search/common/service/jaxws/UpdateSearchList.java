/*
 * Request wrapper for updateSearchList, carrying a list of SearchImplementation values where
 * UpdateSearch carries one.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateSearchList", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "updateSearchList", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateSearchList {

    /**
     * The XML name searchImplementationList is used for each repeated item, not for a surrounding
     * element, because no XmlElementWrapper is present; two items give two
     * searchImplementationList elements. The list is stored by reference, and an absent element
     * can leave it null.
     */
    @XmlElement(name = "searchImplementationList", namespace = "")
    private List<SearchImplementation> searchImplementationList;

    /**
    *
    * @return
    *     returns List<SearchImplementation>
    */
    public List<SearchImplementation> getSearchImplementationList()
    {
        return searchImplementationList;
    }

    /**
    *
    * @param searchImplementationList
    *     the value for the searchImplementationList property
    */
    public void setSearchImplementationList(List<SearchImplementation> searchImplementationList)
    {
        this.searchImplementationList = searchImplementationList;
    }
}
