/*
 * Request wrapper for deleteRoleById, carrying one role id as an unqualified child element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteRoleById", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "deleteRoleById", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class DeleteRoleById {
    /**
     * A primitive int, so it is always marshalled, and a missing roleId element unmarshals to 0.
     */
    @XmlElement(name = "roleId", namespace = "")
    private int roleId;

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
