/*
 * Request wrapper for deleteRole, carrying a whole role bean as an unqualified role element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.module.common.bean.Role;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteRole", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "deleteRole", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class DeleteRole {
    /**
     * The full bean travels rather than an id, so the bean's own JAXB mapping decides what the
     * service receives.
     */
    @XmlElement(name = "role", namespace = "")
    private Role role;

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }
}
