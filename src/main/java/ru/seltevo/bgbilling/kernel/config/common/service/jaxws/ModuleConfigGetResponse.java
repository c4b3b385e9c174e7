/*
 * Binds the response of moduleConfigGet, wrapping the full ConfigData, including its configuration
 * text, in an unqualified element named return.
 */
package ru.seltevo.bgbilling.kernel.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;

@XmlRootElement(
        name = "moduleConfigGetResponse",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "moduleConfigGetResponse",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
public class ModuleConfigGetResponse
{
    /**
     * Named return in XML but _return in Java, because return is a reserved word; the annotation
     * name governs binding.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private ConfigData _return;

    public ConfigData getReturn()
    {
        return _return;
    }

    public void setReturn(ConfigData _return)
    {
        this._return = _return;
    }
}
