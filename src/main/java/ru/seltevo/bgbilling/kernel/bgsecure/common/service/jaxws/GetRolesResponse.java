/*
 * Reply wrapper for getRoles: JAXB fills the list from repeated unqualified return elements,
 * accessing the private field directly rather than through the accessors.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.Role;

@XmlRootElement(name = "getRolesResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getRolesResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetRolesResponse {

    /**
     * A reply with no return element leaves this null. Otherwise it holds one Role per element, in
     * order.
     */
    @XmlElement(name = "return", namespace = "")
    private List<Role> _return;

    public List<Role> getReturn() {
        return _return;
    }

    public void setReturn(List<Role> _return) {
        this._return = _return;
    }

}
