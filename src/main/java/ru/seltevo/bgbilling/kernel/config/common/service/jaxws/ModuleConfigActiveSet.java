/*
 * Binds the request body of moduleConfigActiveSet, carrying a module id and a configuration id.
 */
package ru.seltevo.bgbilling.kernel.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder makes the generated schema and written messages put moduleId before configId.
 */
@XmlRootElement(
        name = "moduleConfigActiveSet",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "moduleConfigActiveSet",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/",
        propOrder = {"moduleId", "configId"}
)
public class ModuleConfigActiveSet
{
    // Both elements use an empty namespace, so they appear unqualified inside the namespaced root.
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
