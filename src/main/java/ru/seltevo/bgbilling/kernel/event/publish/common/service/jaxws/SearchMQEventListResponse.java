/*
 * Wraps the result of searchMQEventList in a searchMQEventListResponse root element, in the
 * namespace shared with its request wrapper.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "searchMQEventListResponse", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
@XmlRootElement( name = "searchMQEventListResponse", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
public class SearchMQEventListResponse
{
    /**
     * The field uses the raw SearchResult type, while the interface returns SearchResult<MQEvent>.
     * Code that reads it through getReturn therefore gets no element type and must cast unchecked.
     * A missing return element leaves the field null.
     */
    @XmlElement( name = "return", namespace = "" )
    private SearchResult _return;

    public SearchResult getReturn() {
        return this._return;
    }

    public void setReturn( SearchResult _return ) {
        this._return = _return;
    }

}
