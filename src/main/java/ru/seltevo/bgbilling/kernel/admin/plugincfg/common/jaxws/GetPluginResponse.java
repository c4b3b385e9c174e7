/*
 * Carries the reply to getPlugin: the returned PluginItem sits in an unqualified element named
 * return inside a getPluginResponse root element.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.common.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PluginItem;

@XmlRootElement(
        name = "getPluginResponse",
        namespace = "http://common.plugincfg.admin.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getPluginResponse",
        namespace = "http://common.plugincfg.admin.kernel.bgbilling.seltevo.ru/"
)
public class GetPluginResponse {
    /**
     * The leading underscore keeps the field name clear of the Java keyword return, while the XML
     * element name comes from the annotation.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private PluginItem _return;

    /**
     * JAXB creates the object through this no-argument constructor before filling its field.
     */
    public GetPluginResponse() {
    }

    public PluginItem getReturn() {
        return this._return;
    }

    public void setReturn(PluginItem ret) {
        this._return = ret;
    }
}
