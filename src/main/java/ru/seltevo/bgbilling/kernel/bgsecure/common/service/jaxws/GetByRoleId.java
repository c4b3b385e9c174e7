/*
 * Request wrapper for the getByRoleId operation: one int role id goes, by field access, into an
 * unqualified child of the root element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getByRoleId", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getByRoleId", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetByRoleId {

    /**
     * The element is unqualified because its namespace is empty, unlike the root. An absent roleId
     * element unmarshals as 0, since int has no null.
     */
    @XmlElement(name = "roleId", namespace = "")
    private int roleId;

    /**
     *
     * @return returns int
     */
    public int getRoleId() {
        return roleId;
    }

    /**
     *
     * @param roleId the value for the roleId property
     */
    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

}
