/*
 * Carries one PermissionKit as the body of the updatePermissionKit element. Field access means
 * JAXB fills the kit field directly during unmarshalling.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;

/**
 *
 * UpdatePermissionsKit method
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "updatePermissionKit", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updatePermissionKit", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class UpdatePermissionKit {

    /**
     * Unqualified child element named kit; it stays null when the element is absent.
     */
    @XmlElement(name = "kit", namespace = "")
    private PermissionKit kit;

    /**
     *
     * @return
     *     returns PermissionKit
     */
    public PermissionKit getKit() {
        // Returns the stored reference itself, not a copy.
        return this.kit;
    }

    /**
     *
     * @param kit
     *     the value for the kit property
     */
    public void setKit(final PermissionKit kit) {
        // Accepts null, which by default leaves the kit element out when marshalled.
        this.kit = kit;
    }

}
