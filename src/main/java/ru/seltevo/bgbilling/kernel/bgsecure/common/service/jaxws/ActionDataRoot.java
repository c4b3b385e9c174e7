/*
 * Carries the request of the RoleService actionDataRoot call: a root element in the service
 * namespace that wraps a single componentName.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "actionDataRoot",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionDataRoot", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ActionDataRoot {

    /**
     * An empty namespace leaves the child element unqualified while the root stays in the service
     * namespace; with FIELD access JAXB reads this field directly, not the getter.
     */
    @XmlElement(name = "componentName", namespace = "")
    private java.lang.String componentName;

    public java.lang.String getComponentName() {
        return componentName;
    }

    public void setComponentName(java.lang.String componentName) {
        this.componentName = componentName;
    }

}
