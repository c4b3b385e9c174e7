/*
 * Reply wrapper for getByKitId: JAXB unmarshals one permission kit from the unqualified return
 * child of the response root element and reads the field directly.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;

@XmlRootElement(name = "getByKitIdResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getByKitIdResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetByKitIdResponse {

    /**
     * The field is named _return because return is a Java keyword. The element name keeps the wire
     * form, and a reply without the element leaves the field null.
     */
    @XmlElement(name = "return", namespace = "")
    private PermissionKit _return;

    /**
     *
     * @return returns PermissionKit
     */
    public PermissionKit getReturn() {
        return _return;
    }

    /**
     *
     * @param _return the value for the _return property
     */
    public void setReturn(PermissionKit _return) {
        this._return = _return;
    }

}
