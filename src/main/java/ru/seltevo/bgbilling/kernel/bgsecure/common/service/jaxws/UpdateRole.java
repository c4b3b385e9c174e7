/*
 * Binds the JAXB root element updateRole in the service namespace, carrying one Role as its only
 * child. Field access means JAXB reads and fills the private field directly, so the getter and
 * setter serve only Java callers.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.module.common.bean.Role;

@XmlRootElement(
        name = "updateRole",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "updateRole",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
public class UpdateRole {

    /**
     * The empty namespace leaves the role child unqualified even though the root element is
     * qualified. A null role writes no child element at all.
     */
    @XmlElement(
            name = "role",
            namespace = ""
    )
    private Role role;

    public Role getRole() {
        return this.role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

}
