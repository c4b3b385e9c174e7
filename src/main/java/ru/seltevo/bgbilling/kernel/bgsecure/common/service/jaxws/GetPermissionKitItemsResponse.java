/*
 * Reply wrapper for getPermissionKitItems: JAXB binds each unqualified return element to one
 * permission kit item and collects them in a list through direct field access, so getters and
 * setters play no part in marshalling.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.PermissionKitItem;

/**
 * Wrapper bean mapped to the web method operation getPermissionKitItems
 *
 */
@XmlRootElement(name = "getPermissionKitItemsResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getPermissionKitItemsResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetPermissionKitItemsResponse {

    /**
     * Entries keep the order of the return elements. When the reply holds none, the field is left
     * null, so check for null before iterating.
     */
    @XmlElement(name = "return", namespace = "")
    private List<PermissionKitItem> _return;

    /**
     *
     * @return returns List<PermissionKitItem>
     */
    public List<PermissionKitItem> getReturn() {
        return _return;
    }

    /**
     *
     * @param _return the value for the _return property
     */
    public void setReturn(List<PermissionKitItem> _return) {
        // Keeps the passed list itself rather than a copy, so the caller and this bean share one
        // list.
        this._return = _return;
    }

}
