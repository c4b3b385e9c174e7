/*
 * Carries the reply of the actionDataRoot call, wrapping the returned ActionData in one
 * unqualified element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionData;

@XmlRootElement(
        name = "actionDataRootResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionDataRootResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ActionDataRootResponse {

    /**
     * The XML element is named return while the field is _return, since return is a Java keyword
     * and cannot name a field; FIELD access binds through the field, so the accessor names do not
     * affect the XML.
     */
    @XmlElement(name = "return", namespace = "")
    private ActionData _return;

    public ActionData getReturn() {
        return _return;
    }

    public void setReturn(ActionData _return) {
        this._return = _return;
    }

}
