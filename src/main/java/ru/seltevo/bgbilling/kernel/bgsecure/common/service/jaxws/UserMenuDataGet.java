/*
 * Binds the userMenuDataGet root element, carrying one integer menu identifier as an unqualified
 * child.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "userMenuDataGet",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "userMenuDataGet",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
public class UserMenuDataGet {

    /**
     * Because the id is a primitive, it is always written on output. A message without a
     * userMenuId element unmarshals as 0, which cannot be told apart from an explicit 0.
     */
    @XmlElement(
            name = "userMenuId",
            namespace = ""
    )
    private int userMenuId;

    public int getUserMenuId() {
        return this.userMenuId;
    }

    public void setUserMenuId(int userMenuId) {
        this.userMenuId = userMenuId;
    }

}
