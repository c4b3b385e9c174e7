/*
 * Response wrapper for getEventTypeList whose result is a list of EventType beans, which JAXB
 * marshals as repeated return elements directly under the root.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getEventTypeListResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getEventTypeListResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetEventTypeListResponse {

    /**
     * Without an initialiser this is null on a fresh object. An empty list and a null list both
     * produce no return elements.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.EventType> _return;

    /**
     * 
     * @return
     *     returns List<EventType>
     */
    public java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.EventType> getReturn() {
        // Returns the live list, not a copy.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.EventType> _return) {
        this._return = _return;
    }

}
