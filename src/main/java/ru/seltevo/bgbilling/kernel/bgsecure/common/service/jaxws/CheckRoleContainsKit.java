/*
 * Request wrapper for checkRoleContainsKit, carrying one permission kit id as an unqualified child
 * element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkRoleContainsKit", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "checkRoleContainsKit", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class CheckRoleContainsKit {
    /**
     * A primitive int, so an absent element leaves the field at 0 rather than null, and callers
     * cannot tell a missing id from an id of 0.
     */
    @XmlElement(name = "permissionKitId", namespace = "")
    private int permissionKitId;

    public int getPermissionKitId() {
        return permissionKitId;
    }

    public void setPermissionKitId(int permissionKitId) {
        this.permissionKitId = permissionKitId;
    }
}
