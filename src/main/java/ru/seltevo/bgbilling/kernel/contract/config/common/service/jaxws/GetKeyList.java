/*
 * Request wrapper for ContractModuleConfigService.getKeyList, carrying the module id whose
 * configuration keys are requested.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getKeyList", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getKeyList", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
public class GetKeyList {
    /**
     * The empty namespace keeps moduleId unqualified, although the root element is in the service
     * namespace. An absent element leaves the int at zero.
     */
    @XmlElement(name = "moduleId", namespace = "")
    private int moduleId;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }
}
