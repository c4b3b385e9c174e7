/*
 * Request wrapper for dialogConfigUpdate, carrying the module id, the key, and the new value to
 * store under that key. The propOrder list fixes the child elements to moduleId, key, config, and
 * each name in it must match a field name.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "dialogConfigUpdate", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dialogConfigUpdate", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "moduleId",
        "key",
        "config"
})
public class DialogConfigUpdate {
    @XmlElement(name = "moduleId", namespace = "")
    private int moduleId;

    @XmlElement(name = "key", namespace = "")
    private String key;

    // Holds what DialogConfigService.dialogConfigUpdate receives as its value parameter. The
    // element is named config to match that parameter's @WebParam name.
    @XmlElement(name = "config", namespace = "")
    private String config;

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

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
