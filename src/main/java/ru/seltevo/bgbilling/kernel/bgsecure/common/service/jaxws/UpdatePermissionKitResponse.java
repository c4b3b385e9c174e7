package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 *
 * Result of the PermissionKit update
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "updatePermissionKitResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updatePermissionKitResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class UpdatePermissionKitResponse {

    /** Result of the PermissionKit update */
    @XmlElement(name = "return", namespace = "")
    private int _return;

    /** Result of the PermissionKit update
     *
     * @return
     *     returns int
     */
    public int getReturn() {
        // A primitive field, so a reply missing the return element reads as 0, which looks the
        // same as an explicit 0.
        return this._return;
    }

    /** Result of the PermissionKit update
     *
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(final int _return) {
        // The value is written as an unqualified return element because its namespace is empty.
        this._return = _return;
    }

}
