package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 *
 * Stops the recording and creates RequestLog bean
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "stopRecordingActions", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stopRecordingActions", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class StopRecordingActions {

    /** Target user id */
    @XmlElement(name = "userId", namespace = "")
    private int userId;

    /** Target user id
     *
     * @return
     *     returns int
     */
    public int getUserId() {
        // A primitive field, so a request without userId reads as 0 rather than failing.
        return this.userId;
    }

    /** Target user id
     *
     * @param userId
     *     the value for the userId property
     */
    public void setUserId(final int userId) {
        // The element name userId is the wire name for this request.
        this.userId = userId;
    }

}
