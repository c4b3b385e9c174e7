/*
 * Wraps the single SearchImplementation argument of the deleteSearch operation in an element named
 * deleteSearch in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;

/**
 * No propOrder is given, and with one field the child order cannot vary.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteSearch", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "deleteSearch", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class DeleteSearch {

    /**
     * Unqualified child element; JAXB sets this field directly and leaves it null when the element
     * is missing, so readers of getSearchImplementation must expect null.
     */
    @XmlElement(name = "searchImplementation", namespace = "")
    private SearchImplementation searchImplementation;

    /**
    *
    * @return
    *     returns SearchImplementation
    */
    public SearchImplementation getSearchImplementation()
    {
        return searchImplementation;
    }

    /**
    *
    * @param searchImplementation
    *     the value for the searchImplementation property
    */
    public void setSearchImplementation(SearchImplementation searchImplementation)
    {
        this.searchImplementation = searchImplementation;
    }
}
