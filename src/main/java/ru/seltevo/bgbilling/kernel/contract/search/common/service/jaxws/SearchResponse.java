/*
 * Response wrapper for the search operation, holding a list of JSONObject results followed by a
 * Page value named pageHolder.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.List;

import org.json.JSONObject;

import ru.seltevo.common.model.Page;
import ru.seltevo.common.xml.XmlAdapters;

/**
 * propOrder lists the Java field name _return, not the XML name return, because JAXB matches
 * propOrder against property names; the result elements therefore always precede pageHolder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/", propOrder = {"_return", "pageHolder"})
@XmlRootElement(name = "searchResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class SearchResponse {

    // On a List field the adapter applies to each item, so every JSONObject is converted
    // separately and written as its own return element; a three-item list yields three return
    // elements before pageHolder.
    @XmlJavaTypeAdapter(XmlAdapters.JSONAdapter.class)
    @XmlElement(name = "return", namespace = "")
    private List<JSONObject> _return;
    // Sent alongside the results; the setter stores the given Page reference unchanged.
    @XmlElement(name = "pageHolder", namespace = "")
    private Page pageHolder;

    /**
    *
    * @return
    *     returns List<JSONObject>
    */
    public List<JSONObject> getReturn()
    {
        return _return;
    }

    /**
    *
    * @param _return
    *     the value for the _return property
    */
    public void setReturn(List<JSONObject> _return)
    {
        this._return = _return;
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
