/*
 * Response wrapper for getSearchById, holding one SearchImplementation as the unqualified child
 * return of a getSearchByIdResponse element.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSearchByIdResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getSearchByIdResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class GetSearchByIdResponse {

    /**
     * Named _return because return is a Java keyword; the XML name stays return. Being an object,
     * it stays null when the response has no return element, which callers of getReturn must
     * handle.
     */
    @XmlElement(name = "return", namespace = "")
    private SearchImplementation _return;

    /**
    *
    * @return
    *     returns SearchImplementation
    */
    public SearchImplementation getReturn()
    {
        return _return;
    }

    /**
    *
    * @param _return
    *     the value for the _return property
    */
    public void setReturn(SearchImplementation _return)
    {
        this._return = _return;
    }
}
