/*
 * Holds the request payload for the check operation as a JAXB-bound element named check in the
 * service namespace: one SearchImplementation and one search data string. JAXB reads and writes
 * the two private fields directly because of field access, so the getters and setters serve Java
 * callers only and hold no logic.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;

/**
 * propOrder fixes the XML order to searchImplementation then searchData; these names must match
 * the Java field names, so renaming a field without updating this list stops JAXB from building
 * its context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "check", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"searchImplementation", "searchData"})
@XmlRootElement(name = "check", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class Check {

    // namespace = "" makes both child elements unqualified, while the check wrapper itself sits in
    // the service namespace.
    @XmlElement(name = "searchImplementation", namespace = "")
    private SearchImplementation searchImplementation;
    @XmlElement(name = "searchData", namespace = "")
    private String searchData;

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
