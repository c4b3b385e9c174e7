/*
 * Maps the moduleUpdate root element to an object carrying one BGModule, written as an unqualified
 * module child. The content of that child follows BGModule's own binding. Fields are bound
 * directly, so the accessors matter only to Java code.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;

@XmlRootElement(name = "moduleUpdate", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleUpdate", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ModuleUpdate {

    /**
     * Null when the module element is absent. Setting it to null omits the element on output.
     */
    @XmlElement(name = "module", namespace = "")
    private BGModule module;

    public ModuleUpdate() {
        super();
    }

    public BGModule getModule() {
        return this.module;
    }

    public void setModule(BGModule el) {
        this.module = el;
    }


}
