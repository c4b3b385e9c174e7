/*
 * Carries the reply of the actionExpressionDataGet call, holding the loaded ActionExpressionData
 * in a single unqualified return element under a root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;

@XmlRootElement(
        name = "actionExpressionDataGetResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionExpressionDataGetResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ActionExpressionDataGetResponse {

    /**
     * Named _return because return is a Java keyword; FIELD access binds the element to this
     * field, so getReturn and setReturn do not shape the XML.
     */
    @XmlElement(name = "return", namespace = "")
    private ActionExpressionData _return;

    public ActionExpressionData getReturn() {
        return _return;
    }

    public void setReturn(ActionExpressionData _return) {
        this._return = _return;
    }

}
