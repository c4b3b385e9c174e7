/*
 * Wraps the RequestRecordLog returned by stopRecordingActions in a root element of the bgsecure
 * namespace. The object is held in one field that JAXB binds directly by field access. Its child
 * element is named return and has an empty namespace, so it is written unqualified.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;

/**
 *
 * Returns RequestRecordLog bean
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "stopRecordingActionsResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stopRecordingActionsResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class StopRecordingActionsResponse {

    /** Returns RequestRecordLog bean */
    @XmlElement(name = "return", namespace = "")
    private RequestRecordLog _return;

    /** Returns RequestRecordLog bean
     *
     * @return
     *     returns RequestRecordLog
     */
    public RequestRecordLog getReturn() {
        // Yields null if the return element was missing from the XML.
        return this._return;
    }

    /** Returns RequestRecordLog bean
     *
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(final RequestRecordLog _return) {
        // Keeps the caller's reference, so later changes to that object appear when it is
        // marshalled.
        this._return = _return;
    }

}
