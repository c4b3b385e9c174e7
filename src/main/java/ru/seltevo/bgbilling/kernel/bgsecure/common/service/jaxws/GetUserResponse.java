/*
 * Reply wrapper for getUser: JAXB maps the unqualified return element to a single User and reads
 * and writes the field directly.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.module.common.bean.User;

@XmlRootElement(name = "getUserResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUserResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetUserResponse {

    /**
     * A reply without a return element leaves this null, so getReturn can yield null when no user
     * is sent.
     */
    @XmlElement(name = "return", namespace = "")
    private User _return;

    public User getReturn() {
        return _return;
    }

    public void setReturn(User _return) {
        this._return = _return;
    }

}
