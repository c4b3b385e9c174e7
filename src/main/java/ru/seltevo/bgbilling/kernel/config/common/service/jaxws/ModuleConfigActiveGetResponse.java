/*
 * Binds the XML response of moduleConfigActiveGet, wrapping the returned ConfigData in an
 * unqualified element named return.
 */
package ru.seltevo.bgbilling.kernel.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;

@XmlRootElement(
        name = "moduleConfigActiveGetResponse",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "moduleConfigActiveGetResponse",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
public class ModuleConfigActiveGetResponse
{
    /**
     * The element is named return while the field is _return, because return is a Java keyword;
     * JAXB binds by the annotation name.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private ConfigData _return;

    public ConfigData getReturn()
    {
        return this._return;
    }

    public void setReturn(ConfigData _return)
    {
        this._return = _return;
    }
}
