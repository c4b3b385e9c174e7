/*
 * JAXB response wrapper for configParameterList, carrying the list of ConfigParameter objects the
 * operation returns.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.common.model.ConfigParameter;

@XmlRootElement(name = "configParameterListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configParameterListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "_return"
})
public class ConfigParameterListResponse {

    // A List field without a wrapper element binds as repeated return elements, one per
    // ConfigParameter; an absent list leaves the field null.
    @XmlElement(name = "return", namespace = "")
    private List<ConfigParameter> _return;

    /**
     * 
     * @return
     *     returns java.util.List<ru.seltevo.bgbilling.common.model.ConfigParameter>
     */
    public List<ConfigParameter> getReturn() {
        // Hands back the stored list itself, so a caller's changes show in this wrapper.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<ConfigParameter> _return) {
        this._return = _return;
    }

}
