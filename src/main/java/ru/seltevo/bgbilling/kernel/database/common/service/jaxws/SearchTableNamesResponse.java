/*
 * Maps the searchTableNamesResponse element, which returns the SearchResult produced by
 * searchTableNames for the given module, mask, sort and page.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(
        name = "searchTableNamesResponse",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "searchTableNamesResponse",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
public class SearchTableNamesResponse
 {

    /**
     * Named _return since return is a Java keyword, while the XML element keeps the name return.
     * The whole SearchResult is written as a single unqualified return element, with its content
     * following SearchResult's own XML mapping. A null result omits the element.
     */
    @XmlElement(
            name = "return",
            namespace = "")
    private SearchResult _return;

    /**
     * 
     * @return
     *     returns SearchResult
     */
    public SearchResult getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(SearchResult _return) {
        this._return = _return;
    }

}
