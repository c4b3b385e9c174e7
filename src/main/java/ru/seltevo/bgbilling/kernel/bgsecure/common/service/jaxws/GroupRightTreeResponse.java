package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.GroupRight;

/**
 *
 * Returns GroupRight tree
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "groupRightTreeResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupRightTreeResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GroupRightTreeResponse {

    /** Returns GroupRight tree */
    @XmlElement(name = "return", namespace = "")
    private GroupRight _return;

    /** Returns GroupRight tree
     *
     * @return
     *     returns GroupRight
     */
    public GroupRight getReturn() {
        // Null when the reply carried no return element; callers must not assume a tree came back.
        return this._return;
    }

    /** Returns GroupRight tree
     *
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(final GroupRight _return) {
        // The element is written with an empty namespace, so it stays unqualified inside the
        // namespaced wrapper; changing that attribute changes the wire format.
        this._return = _return;
    }

}
