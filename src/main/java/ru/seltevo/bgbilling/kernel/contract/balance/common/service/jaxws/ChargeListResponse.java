/*
 * Binds the chargeListResponse element, whose single return child is mapped to a SearchResult
 * bean. Field access lets JAXB set it without calling the setter.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(name = "chargeListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chargeListResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ChargeListResponse {

    /**
     * The leading underscore exists because return is reserved in Java. The field stays null if
     * the return element is missing on unmarshal.
     */
    @XmlElement(name = "return", namespace = "")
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
     *     the value for the return property
     */
    public void setReturn(SearchResult _return) {
        this._return = _return;
    }

}
