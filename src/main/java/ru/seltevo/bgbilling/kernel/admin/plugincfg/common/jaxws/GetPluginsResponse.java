/*
 * Reply to getPlugins: each PluginItem in the list is written as its own unqualified return
 * element under the getPluginsResponse root element.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.common.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PluginItem;

@XmlRootElement(
        name = "getPluginsResponse",
        namespace = "http://common.plugincfg.admin.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getPluginsResponse",
        namespace = "http://common.plugincfg.admin.kernel.bgbilling.seltevo.ru/"
)
public class GetPluginsResponse {
    /**
     * A null list is written as no return elements at all.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private List<PluginItem> _return;

    public GetPluginsResponse() {
    }

    public List<PluginItem> getReturn() {
        return this._return;
    }

    /**
     * The list is stored as given, so later changes by the caller show up in what is marshalled.
     */
    public void setReturn(List<PluginItem> ret) {
        this._return = ret;
    }
}
