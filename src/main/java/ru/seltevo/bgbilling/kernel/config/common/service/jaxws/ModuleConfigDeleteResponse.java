/*
 * Binds the response of moduleConfigDelete, which has no return value, so the root element carries
 * no children.
 */
package ru.seltevo.bgbilling.kernel.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "moduleConfigDeleteResponse",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "moduleConfigDeleteResponse",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
public class ModuleConfigDeleteResponse
{
    /**
     * JAXB creates instances through this no-argument constructor when reading the reply.
     */
    public ModuleConfigDeleteResponse()
    {
    }
}
