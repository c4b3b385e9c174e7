/*
 * Binds the request body of moduleConfigDelete, carrying the module id and the id of the
 * configuration to delete.
 */
package ru.seltevo.bgbilling.kernel.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder puts moduleId before configId in the generated schema and in written messages.
 */
@XmlRootElement(
        name = "moduleConfigDelete",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "moduleConfigDelete",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/",
        propOrder = {"moduleId", "configId"}
)
public class ModuleConfigDelete
{
    // Empty namespaces keep both elements unqualified under the root, so only the root carries the
    // service namespace.
    @XmlElement(
            name = "moduleId",
            namespace = ""
    )
    private int moduleId;
    @XmlElement(
            name = "configId",
            namespace = ""
    )
    private int configId;

    public int getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }

    public int getConfigId()
    {
        return configId;
    }

    public void setConfigId(int configId)
    {
        this.configId = configId;
    }
}
