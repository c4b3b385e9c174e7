/*
 * Binds the request body of moduleConfigUpdate, carrying a module id and a whole ConfigData
 * record, most of whose fields travel as XML attributes under the bean's annotations.
 */
package ru.seltevo.bgbilling.kernel.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;

/**
 * propOrder writes moduleId before configData in the generated schema and in outgoing messages.
 */
@XmlRootElement(
        name = "moduleConfigUpdate",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "moduleConfigUpdate",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/",
        propOrder = {"moduleId", "configData"}
)
public class ModuleConfigUpdate
{
    // The module id travels beside the record even though ConfigData has its own moduleId field.
    @XmlElement(
            name = "moduleId",
            namespace = ""
    )
    private int moduleId;
    // This element is unqualified, like moduleId.
    @XmlElement(
            name = "configData",
            namespace = ""
    )
    private ConfigData configData;

    public int getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }

    public ConfigData getConfigData()
    {
        return configData;
    }

    public void setConfigData(ConfigData configData)
    {
        this.configData = configData;
    }
}
