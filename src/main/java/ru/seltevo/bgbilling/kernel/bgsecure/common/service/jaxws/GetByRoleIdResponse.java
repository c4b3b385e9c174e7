/*
 * Reply wrapper for getByRoleId: JAXB maps the single unqualified return element to one Role and
 * reads and writes the private field directly.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.module.common.bean.Role;

@XmlRootElement(name = "getByRoleIdResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getByRoleIdResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetByRoleIdResponse {

    /**
     * A reply without a return element leaves this null, so callers of getReturn must allow for a
     * missing role.
     */
    @XmlElement(name = "return", namespace = "")
    private Role _return;

    /**
     *
     * @return returns Role
     */
    public Role getReturn() {
        return _return;
    }

    /**
     *
     * @param _return the value for the _return property
     */
    public void setReturn(Role _return) {
        this._return = _return;
    }

}
