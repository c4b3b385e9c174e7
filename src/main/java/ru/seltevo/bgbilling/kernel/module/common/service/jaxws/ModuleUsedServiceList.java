/*
 * Maps the moduleUsedServiceList root element to an object with one integer moduleId, carried as
 * an unqualified child element. It has the same shape as ModuleServiceList and differs only in its
 * root and type names.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "moduleUsedServiceList", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleUsedServiceList", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ModuleUsedServiceList {

    /**
     * As a primitive int, the field stays 0 when moduleId is missing from the input.
     */
    @XmlElement(name = "moduleId", namespace = "")
    private int moduleId;

    public ModuleUsedServiceList() {
        super();
    }

    public int getModuleId() {
        return this.moduleId;
    }

    public void setModuleId(int el) {
        this.moduleId = el;
    }


}
