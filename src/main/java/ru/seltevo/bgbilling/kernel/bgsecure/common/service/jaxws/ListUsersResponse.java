package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.User;

/**
 *
 * Returns a user list
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "listUsersResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listUsersResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ListUsersResponse {

    /** Returns a user list */
    @XmlElement(name = "return", namespace = "")
    private List<User> _return;

    /** Returns a user list
     *
     * @return
     *     returns List<User>
     */
    public List<User> getReturn() {
        // Null when no return elements were sent; an empty user list and a missing one are not
        // told apart by this getter.
        return this._return;
    }

    /** Returns a user list
     *
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(final List<User> _return) {
        // The list is stored as given, so later changes made through the caller's reference show
        // up in the reply.
        this._return = _return;
    }

}
