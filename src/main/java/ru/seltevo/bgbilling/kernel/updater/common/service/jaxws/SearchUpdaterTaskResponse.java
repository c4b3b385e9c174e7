/*
 * JAXB response wrapper for searchUpdaterTask, holding the search result, that is the page of
 * tasks and its paging data, as the return element.
 */
package ru.seltevo.bgbilling.kernel.updater.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "searchUpdaterTaskResponse", namespace = "http://service.common.updater.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchUpdaterTaskResponse", namespace = "http://service.common.updater.kernel.bgbilling.seltevo.ru/")
public class SearchUpdaterTaskResponse
{
    @XmlElement(name = "return", namespace = "")
    private SearchResult _return;

    public SearchResult getReturn()
    {
        return this._return;
    }

    public void setReturn( SearchResult _return )
    {
        this._return = _return;
    }

}
