/*
 * Response wrapper for getEventLinksByScript whose result is a list of EventScriptLink beans, each
 * marshalled as its own return element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getEventLinksByScriptResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getEventLinksByScriptResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetEventLinksByScriptResponse {

    /**
     * No wrapper element is declared, so the list maps to repeated sibling return elements. The
     * field has no initialiser and is null until set.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink> _return;

    /**
     * 
     * @return
     *     returns List<EventScriptLink>
     */
    public java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink> _return) {
        // The list is stored by reference, not copied, so later changes by the caller appear when
        // the object is marshalled.
        this._return = _return;
    }

}
