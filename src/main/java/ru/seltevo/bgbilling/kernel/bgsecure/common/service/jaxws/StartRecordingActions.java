package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 *
 * Starts actions recording
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "startRecordingActions", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startRecordingActions", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/", propOrder = { "userId",
        "title" })
public class StartRecordingActions {

    /** Target user id */
    @XmlElement(name = "userId", namespace = "")
    private int userId;

    /** Recording title */
    @XmlElement(name = "title", namespace = "")
    private String title;

    /** Target user id
     *
     * @return
     *     returns int
     */
    public int getUserId() {
        // A primitive field, so an absent userId element unmarshals as 0.
        return this.userId;
    }

    /** Target user id
     *
     * @param userId
     *     the value for the userId property
     */
    public void setUserId(final int userId) {
        // The propOrder on the type puts userId before title on the wire; reordering the fields
        // does not change that, editing propOrder does.
        this.userId = userId;
    }

    /**
     *
     * @return
     *     returns String
     */
    public String getTitle() {
        // Null when the title element was omitted from the request.
        return this.title;
    }

    /**
     *
     * @param title
     *     the value for the title property
     */
    public void setTitle(final String title) {
        // Stored as given, including null or an empty string; no check is made here.
        this.title = title;
    }

}
