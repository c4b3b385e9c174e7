/*
 * Binds the userInfoGet root element, carrying one integer user id as an unqualified child.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "userInfoGet",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "userInfoGet",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
public class UserInfoGet {

    /**
     * Because the field is a primitive int, it is always written. A message lacking the userId
     * element unmarshals with the default value 0 rather than null.
     */
    @XmlElement(
            name = "userId",
            namespace = ""
    )
    private int userId;

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
