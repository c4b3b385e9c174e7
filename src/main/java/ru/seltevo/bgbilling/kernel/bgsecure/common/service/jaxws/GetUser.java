/*
 * Request wrapper for the getUser operation: one int user id is carried, by field access, as an
 * unqualified child of the root element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getUser", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUser", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetUser {

    /**
     * An omitted userId element unmarshals as 0, because int has no null. The element name must
     * match what the service expects.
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
