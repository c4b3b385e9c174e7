/*
 * Binds the response of moduleConfigList, carrying a list of ConfigDataDto summaries rather than
 * full ConfigData records.
 */
package ru.seltevo.bgbilling.kernel.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigDataDto;

@XmlRootElement(
        name = "moduleConfigListResponse",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "moduleConfigListResponse",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
public class ModuleConfigListResponse
{
    /**
     * Each list item becomes its own repeated return element rather than sitting inside one
     * wrapping element, since no wrapper annotation is present.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private List<ConfigDataDto> _return;

    public List<ConfigDataDto> getReturn()
    {
        return _return;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setReturn(List<ConfigDataDto> _return)
    {
        this._return = _return;
    }
}
