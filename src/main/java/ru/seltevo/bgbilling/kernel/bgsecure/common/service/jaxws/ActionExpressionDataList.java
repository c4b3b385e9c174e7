/*
 * Carries the request of the actionExpressionDataList call: the module name and the action ids
 * whose expressions are wanted, in the order propOrder fixes.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(
        name = "actionExpressionDataList",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionExpressionDataList", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/", propOrder = {"componentName", "actionIds"
})
public class ActionExpressionDataList {

    // The element is arg0 rather than componentName because the service method's componentName
    // parameter carries no @WebParam name; the accessors follow that element name.
    @XmlElement(name = "arg0", namespace = "")
    private java.lang.String componentName;

    // An absent actionIds element leaves this list null, not empty.
    @XmlElement(name = "actionIds", namespace = "")
    private List<Integer> actionIds;


    public String getArg0()
    {
        return componentName;
    }


    public void setArg0( String componentName)
    {
        this.componentName = componentName;
    }


    public List<Integer> getActionIds()
    {
        return actionIds;
    }


    public void setActionIds( List<Integer> actionIds)
    {
        this.actionIds = actionIds;
    }

}
