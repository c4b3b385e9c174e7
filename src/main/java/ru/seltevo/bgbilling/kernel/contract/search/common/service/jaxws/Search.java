package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;
import ru.seltevo.common.model.Page;

/**
 * Request wrapper for search. propOrder fixes the element sequence on the wire, so adding a field
 * means also adding its name here, or JAXB rejects the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "search", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"searchImplementation", "searchData", "typeContract", "showSubContracts", "showClosed", "showHidden", "pageHolder"})
@XmlRootElement(name = "search", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class Search {

    // Chosen search implementation, null if the request omits it.
    @XmlElement(name = "searchImplementation", namespace = "")
    private SearchImplementation searchImplementation;
    // Search input as a string. Its format is left to the chosen implementation.
    @XmlElement(name = "searchData", namespace = "")
    private String searchData;
    // A primitive, so a missing element reads as 0.
    @XmlElement(name = "typeContract", namespace = "")
    private int typeContract;
    // The three flags are primitive booleans, so absent elements read as false.
    @XmlElement(name = "showSubContracts", namespace = "")
    private boolean showSubContracts;
    @XmlElement(name = "showClosed", namespace = "")
    private boolean showClosed;
    @XmlElement(name = "showHidden", namespace = "")
    private boolean showHidden;
    // Paging state passed in with the request. SearchResponse returns it in its own pageHolder
    // element.
    @XmlElement(name = "pageHolder", namespace = "")
    private Page pageHolder;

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

    /**
    *
    * @return
    *     returns int
    */
    public int getTypeContract()
    {
        return typeContract;
    }

    /**
    *
    * @param typeContract
    *     the value for the typeContract property
    */
    public void setTypeContract(int typeContract)
    {
        this.typeContract = typeContract;
    }

    /**
    *
    * @return
    *     returns boolean
    */
    public boolean isShowSubContracts()
    {
        return showSubContracts;
    }

    /**
    *
    * @param showSubContracts
    *     the value for the showSubContracts property
    */
    public void setShowSubContracts(boolean showSubContracts)
    {
        this.showSubContracts = showSubContracts;
    }

    /**
    *
    * @return
    *     returns boolean
    */
    public boolean isShowClosed()
    {
        return showClosed;
    }

    /**
    *
    * @param showClosed
    *     the value for the showClosed property
    */
    public void setShowClosed(boolean showClosed)
    {
        this.showClosed = showClosed;
    }

    /**
    *
    * @return
    *     returns boolean
    */
    public boolean isShowHidden()
    {
        return showHidden;
    }

    /**
    *
    * @param showHidden
    *     the value for the showHidden property
    */
    public void setShowHidden(boolean showHidden)
    {
        this.showHidden = showHidden;
    }

    /**
    *
    * @return
    *     returns Page
    */
    public Page getPageHolder()
    {
        return pageHolder;
    }

    /**
    *
    * @param pageHolder
    *     the value for the pageHolder property
    */
    public void setPageHolder(Page pageHolder)
    {
        this.pageHolder = pageHolder;
    }
}
