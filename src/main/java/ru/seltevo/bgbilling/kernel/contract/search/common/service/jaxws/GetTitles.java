/*
 * Request wrapper for the getTitles operation, carrying one SearchImplementation as the
 * unqualified child searchImplementation.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;

/**
 * Without propOrder the single child needs no ordering; adding a second field would leave the
 * element order to the JAXB runtime unless propOrder is set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTitles", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getTitles", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class GetTitles {

    /**
     * Set directly by JAXB under field access; the setter keeps the passed reference without
     * copying it.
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
