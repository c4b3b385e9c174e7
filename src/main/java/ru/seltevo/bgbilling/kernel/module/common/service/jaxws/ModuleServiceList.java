/*
 * Maps the moduleServiceList root element to an object holding a single integer moduleId, sent as
 * an unqualified child element. JAXB reads and writes the field directly and creates instances
 * through the public no-argument constructor.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "moduleServiceList", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleServiceList", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ModuleServiceList {

    /**
     * Because this is a primitive int, an absent moduleId element leaves it at 0.
     */
    @XmlElement(name = "moduleId", namespace = "")
    private int moduleId;

    public ModuleServiceList() {
        super();
    }

    public int getModuleId() {
        return this.moduleId;
    }

    public void setModuleId(int el) {
        this.moduleId = el;
    }


}
