/*
 * Response wrapper for getGlobalScriptLogList that returns a list of GlobalScriptLog beans
 * together with a Page. propOrder places all return elements before the single pageHolder element
 * in the marshalled output. The Page type matches the request's pageHolder field.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getGlobalScriptLogListResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/", propOrder = {
    "_return",
    "pageHolder"
})
@XmlRootElement(name = "getGlobalScriptLogListResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetGlobalScriptLogListResponse {

    // Items become repeated return siblings with no container element, and the field stays null
    // until set.
    @XmlElement(name = "return", namespace = "")
    private java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog> _return;
    // Per propOrder, this is written after every return element.
    @XmlElement(name = "pageHolder", namespace = "")
    private Page pageHolder;

    /**
     * 
     * @return
     *     returns List<GlobalScriptLog>
     */
    public java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog> _return) {
        this._return = _return;
    }

    /**
     * 
     * @return
     *     returns Page
     */
    public Page getPageHolder() {
        return this.pageHolder;
    }

    /**
     * 
     * @param pageHolder
     *     the value for the pageHolder property
     */
    public void setPageHolder(Page pageHolder) {
        this.pageHolder = pageHolder;
    }

}
