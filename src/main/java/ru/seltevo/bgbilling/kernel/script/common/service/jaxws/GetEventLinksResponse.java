/*
 * Response wrapper for getEventLinks that holds the EventScriptLink list, which JAXB writes as
 * repeated unqualified return children of the namespaced root.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getEventLinksResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getEventLinksResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetEventLinksResponse {

    /**
     * The field is _return because return is reserved in Java. With no initialiser it stays null
     * until setReturn or unmarshalling fills it.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink> _return;

    /**
     * 
     * @return
     *     returns List<EventScriptLink>
     */
    public java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink> getReturn() {
        // Hands back the stored list itself, so changes made through it alter this response.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink> _return) {
        this._return = _return;
    }

}
