/*
 * Carries the request of the actionExpressionDataUpdate call: the expression to save, as one
 * unqualified actionExpressionData element under a root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;

@XmlRootElement(
        name = "actionExpressionDataUpdate",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionExpressionDataUpdate", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ActionExpressionDataUpdate {

    @XmlElement(name = "actionExpressionData", namespace = "")
    private ActionExpressionData actionExpressionData;

    public ActionExpressionData getActionExpressionData() {
        return actionExpressionData;
    }

    public void setActionExpressionData(ActionExpressionData actionExpressionData) {
        this.actionExpressionData = actionExpressionData;
    }

}
