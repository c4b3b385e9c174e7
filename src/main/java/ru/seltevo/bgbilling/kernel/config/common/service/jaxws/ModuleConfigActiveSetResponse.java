/*
 * Binds the response of moduleConfigActiveSet, which returns nothing, so the root element only
 * signals completion.
 */
package ru.seltevo.bgbilling.kernel.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "moduleConfigActiveSetResponse",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "moduleConfigActiveSetResponse",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
public class ModuleConfigActiveSetResponse
{

    /**
     * JAXB uses this explicit no-argument constructor to create the instance when reading the
     * reply.
     */
    public ModuleConfigActiveSetResponse()
    {
    }
}
