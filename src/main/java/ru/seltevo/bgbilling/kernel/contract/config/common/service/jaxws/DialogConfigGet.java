/*
 * Request wrapper that JAXB binds to the dialogConfigGet element, carrying the module id, key and
 * flag of a DialogConfigService.dialogConfigGet call. Field access means the annotated fields, not
 * the accessors, are marshalled, and propOrder fixes the order of the child elements.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "dialogConfigGet", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dialogConfigGet", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "moduleId",
        "key",
        "arg2"
})
public class DialogConfigGet {
    @XmlElement(name = "moduleId", namespace = "")
    private int moduleId;

    @XmlElement(name = "key", namespace = "")
    private String key;

    // field name is referenced by propOrder
    @XmlElement(name = "arg2", namespace = "")
    private boolean arg2;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isArg2() {
        return arg2;
    }

    // Unlike the other setters, the parameter name differs from the field name. If the arg2
    // element is absent, the flag keeps its default of false.
    public void setArg2(boolean flag) {
        this.arg2 = flag;
    }
}
