package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;

/**
 *
 * Returns runnable user actions
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "loadUserActionsResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loadUserActionsResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class LoadUserActionsResponse {

    /** Returns runnable user actions */
    @XmlElement(name = "return", namespace = "")
    private List<BGSAction> _return;

    /** Returns runnable user actions
     *
     * @return
     *     returns List<BGSAction>
     */
    public List<BGSAction> getReturn() {
        // Null when the reply held no return elements; callers should check before iterating.
        return this._return;
    }

    /** Returns runnable user actions
     *
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(final List<BGSAction> _return) {
        // The list is stored by reference, so edits made afterward by the caller are serialized
        // too.
        this._return = _return;
    }

}
