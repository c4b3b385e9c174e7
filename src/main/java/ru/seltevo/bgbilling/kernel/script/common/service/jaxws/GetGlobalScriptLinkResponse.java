/*
 * Response wrapper for getGlobalScriptLink that holds one GlobalScriptLink bean, which JAXB
 * marshals as the unqualified return child of the namespaced root.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getGlobalScriptLinkResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getGlobalScriptLinkResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetGlobalScriptLinkResponse {

    /**
     * Named _return because return is reserved. If this is null, marshalling writes the root with
     * no return child, and unmarshalling such a response leaves null here.
     */
    @XmlElement(name = "return", namespace = "")
    private ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink _return;

    /**
     * 
     * @return
     *     returns GlobalScriptLink
     */
    public ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink _return) {
        // Stores the reference unchanged, so later edits to the bean by the caller show in the
        // output.
        this._return = _return;
    }

}
