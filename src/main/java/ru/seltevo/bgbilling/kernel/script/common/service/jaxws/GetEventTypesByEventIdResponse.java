/*
 * Response wrapper for getEventTypesByEventId that holds the EventType list, which JAXB binds to
 * repeated unqualified return elements through field access.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getEventTypesByEventIdResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getEventTypesByEventIdResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetEventTypesByEventIdResponse {

    /**
     * The field name _return avoids the Java keyword while the element keeps the name return.
     * Namespace "" keeps each item element unqualified.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.EventType> _return;

    /**
     * 
     * @return
     *     returns List<EventType>
     */
    public java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.EventType> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(java.util.List<ru.seltevo.bgbilling.kernel.script.common.bean.EventType> _return) {
        // Stores the given list by reference, so edits the caller makes afterwards reach the
        // marshalled response.
        this._return = _return;
    }

}
