/*
 * Response wrapper for getValidadedSearches, returning a list of SearchImplementation values.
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
@XmlType(name = "getValidadedSearchesResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getValidadedSearchesResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class GetValidadedSearchesResponse {

    /**
     * Marshalled as one return element per list item in iteration order: a two-item list produces
     * two sibling return elements. setReturn keeps the given list by reference.
     */
    @XmlElement(name = "return", namespace = "")
    private List<SearchImplementation> _return;

    /**
    *
    * @return
    *     returns List<SearchImplementation>
    */
    public List<SearchImplementation> getReturn()
    {
        return _return;
    }

    /**
    *
    * @param _return
    *     the value for the _return property
    */
    public void setReturn(List<SearchImplementation> _return)
    {
        this._return = _return;
    }
}
