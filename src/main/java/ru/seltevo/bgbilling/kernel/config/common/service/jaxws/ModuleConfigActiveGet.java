/*
 * Binds the XML request body of the moduleConfigActiveGet operation, carrying its one moduleId
 * parameter.
 */
package ru.seltevo.bgbilling.kernel.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "moduleConfigActiveGet",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "moduleConfigActiveGet",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
public class ModuleConfigActiveGet
{
    /**
     * An empty namespace keeps moduleId unqualified inside the namespaced root. A qualified
     * element would not bind, and the field would stay 0.
     */
    @XmlElement(
            name = "moduleId",
            namespace = ""
    )
    private int moduleId;

    public int getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }
}
