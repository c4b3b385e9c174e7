/*
 * Binds the userMenuDelete root element, holding one integer menu id as an unqualified child.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "userMenuDelete",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "userMenuDelete",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
public class UserMenuDelete {

    /**
     * The primitive int is always emitted. A request without userMenuId unmarshals to 0, which is
     * indistinguishable from an explicit 0.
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
