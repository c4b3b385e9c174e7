/*
 * Binds the response of moduleConfigUpdate, which carries the single int the operation returns.
 */
package ru.seltevo.bgbilling.kernel.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "moduleConfigUpdateResponse",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "moduleConfigUpdateResponse",
        namespace = "http://service.common.config.kernel.bgbilling.seltevo.ru/"
)
public class ModuleConfigUpdateResponse
{
    /**
     * Named return in XML because return is a Java keyword. Since the field is a primitive int, an
     * absent element leaves the value 0 rather than null.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private int _return;

    public int getReturn()
    {
        return _return;
    }

    public void setReturn(int _return)
    {
        this._return = _return;
    }
}
