/*
 * Response wrapper for getGlobalScriptLinkList that carries a list of GlobalScriptLink beans, each
 * written by JAXB as a separate unqualified return element under the root.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getGlobalScriptLinkListResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getGlobalScriptLinkListResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetGlobalScriptLinkListResponse {

    /**
     * There is no XmlElementWrapper, so items are siblings rather than nested in a container
     * element. The field is null until the setter or unmarshalling fills it.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink> _return;

    /**
     * 
     * @return
     *     returns List<GlobalScriptLink>
     */
    public java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink> getReturn() {
        // The stored list itself comes back, not a copy.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink> _return) {
        this._return = _return;
    }

}
