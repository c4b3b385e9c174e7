/*
 * Reply wrapper for getRoleItems: the role items come back as repeated unqualified return
 * elements, which JAXB reads straight into this list field by field access.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;

/**
 * Wrapper bean mapped to the web method operation getRoleItems
 *
 */
@XmlRootElement(name = "getRoleItemsResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getRoleItemsResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetRoleItemsResponse {

    /**
     * One list entry per return element, in document order. If the reply has no return element,
     * the field stays null instead of holding an empty list.
     */
    @XmlElement(name = "return", namespace = "")
    private List<RoleItem> _return;

    /**
     *
     * @return returns List<RoleItem>
     */
    public List<RoleItem> getReturn() {
        return _return;
    }

    /**
     *
     * @param _return the value for the _return property
     */
    public void setReturn(List<RoleItem> _return) {
        // The given reference is stored without copying, so changes to it before marshalling
        // affect the output.
        this._return = _return;
    }

}
