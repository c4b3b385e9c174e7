/*
 * Response wrapper for getEventScriptLink that carries one EventScriptLink bean as the unqualified
 * return child, so JAXB can marshal the lookup result.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getEventScriptLinkResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getEventScriptLinkResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetEventScriptLinkResponse {

    /**
     * Unlike the int request argument this is an object, so it can be null, and then no return
     * element is written when marshalling.
     */
    @XmlElement(name = "return", namespace = "")
    private ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink _return;

    /**
     * 
     * @return
     *     returns EventScriptLink
     */
    public ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink _return) {
        // Keeps the caller's reference as it is, without copying the bean.
        this._return = _return;
    }

}
