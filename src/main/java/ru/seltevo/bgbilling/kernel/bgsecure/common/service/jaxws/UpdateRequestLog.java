/*
 * Carries one RequestRecordLog inside the updateRequestLog root element of the bgsecure namespace.
 * JAXB binds the field directly, so the accessors serve only Java callers. The child element
 * requestRecordLog is unqualified because its namespace is empty.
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
 * Updates/Creates RequestLog
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "updateRequestLog", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateRequestLog", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class UpdateRequestLog {

    /** RequestLog object */
    @XmlElement(name = "requestRecordLog", namespace = "")
    private RequestRecordLog requestRecordLog;

    /** RequestLog object
     *
     * @return
     *     returns RequestRecordLog
     */
    public RequestRecordLog getRequestRecordLog() {
        // Null when the requestRecordLog element was not present in the XML.
        return this.requestRecordLog;
    }

    /** RequestLog object
     *
     * @param requestLog
     *     the value for the requestRecordLog property
     */
    public void setRequestRecordLog(final RequestRecordLog requestLog) {
        // The parameter name differs from the field, but it still sets the requestRecordLog
        // property and stores the reference unchanged.
        this.requestRecordLog = requestLog;
    }

}
