/*
 * Binds the request body of moduleConfigGet, which looks up one configuration by its id alone,
 * with no module id.
 */
package ru.seltevo.bgbilling.kernel.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "moduleConfigGet",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "moduleConfigGet",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
public class ModuleConfigGet
{
    /**
     * The empty namespace makes this element unqualified. An element in the service namespace
     * would be ignored, and configId would stay 0.
     */
    @XmlElement(
            name = "configId",
            namespace = ""
    )
    private int configId;

    public int getConfigId()
    {
        return configId;
    }

    public void setConfigId(int configId)
    {
        this.configId = configId;
    }
}
