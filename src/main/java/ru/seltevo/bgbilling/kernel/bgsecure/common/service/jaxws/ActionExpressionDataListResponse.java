/*
 * Carries the reply of the actionExpressionDataList call, returning the found expressions as
 * repeated unqualified return elements.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;

@XmlRootElement(
        name = "actionExpressionDataListResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionExpressionDataListResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ActionExpressionDataListResponse {

    /**
     * Each ActionExpressionData becomes its own return element, so an empty or null list sends no
     * return element at all; the underscore avoids the Java keyword return.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ActionExpressionData> _return;

    public List<ActionExpressionData> getReturn() {
        return _return;
    }

    public void setReturn(List<ActionExpressionData> _return) {
        this._return = _return;
    }

}
