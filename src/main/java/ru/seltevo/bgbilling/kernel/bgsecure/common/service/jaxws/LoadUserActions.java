package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 *
 * Loads runnable user actions
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "loadUserActions", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loadUserActions", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class LoadUserActions {

    /** the target id */
    @XmlElement(name = "userId", namespace = "")
    private int userId;

    /** the target id
     *
     * @return
     *     returns int
     */
    public int getUserId() {
        // The field is a primitive, so a request without a userId element reads as 0 rather than
        // null.
        return this.userId;
    }

    /** the target id
     *
     * @param userId
     *     the value for the userId property
     */
    public void setUserId(final int userId) {
        // The element name userId is the wire name; renaming the field alone keeps the XML,
        // renaming the annotation does not.
        this.userId = userId;
    }

}
