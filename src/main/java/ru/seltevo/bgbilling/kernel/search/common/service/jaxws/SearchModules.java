/*
 * XML request wrapper for the searchModules operation, carrying the filter string and optional
 * page of the query.
 */
package ru.seltevo.bgbilling.kernel.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

@XmlRootElement(name = "searchModules", namespace = "http://service.common.search.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchModules", namespace = "http://service.common.search.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "page"
})
public class SearchModules
{

    // The propOrder on the type fixes this element before page in the serialized request.
    @XmlElement(name = "contractId", namespace = "")
    private String contractId;

    // Absent from the XML when the caller passes null, as the client panel does.
    @XmlElement(name = "page", namespace = "")
    private Page page;


    public String getContractId()
    {
        return contractId;
    }

    public void setContractId(String contractId)
    {
        this.contractId = contractId;
    }

    public Page getPage()
    {
        return page;
    }

    public void setPage(Page page)
    {
        this.page = page;
    }
}
