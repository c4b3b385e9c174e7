/*
 * Request wrapper for deleteUser, carrying one user id as an unqualified child element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteUser", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "deleteUser", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class DeleteUser {
    /**
     * A primitive int, so it is always marshalled, and a missing userId element unmarshals to 0.
     */
    @XmlElement(name = "userId", namespace = "")
    private int userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
