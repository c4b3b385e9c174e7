/*
 * Request wrapper for deletePermissionKit, carrying a permission kit id as an unqualified child
 * element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deletePermissionKit", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "deletePermissionKit", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class DeletePermissionKit {
    /**
     * A primitive int: the element is always marshalled, and an absent element unmarshals to 0
     * rather than null.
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
