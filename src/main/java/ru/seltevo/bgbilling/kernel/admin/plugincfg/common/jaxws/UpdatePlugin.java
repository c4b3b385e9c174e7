/*
 * Request body for updatePlugin: one unqualified plugin element holding the PluginItem to save,
 * inside an updatePlugin root element.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.common.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PluginItem;

@XmlRootElement(
        name = "updatePlugin",
        namespace = "http://common.plugincfg.admin.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "updatePlugin",
        namespace = "http://common.plugincfg.admin.kernel.bgbilling.seltevo.ru/"
)
public class UpdatePlugin {
    /**
     * The service rejects this item when its config is null or its id is -1, so both must be
     * filled in before sending.
     */
    @XmlElement(
            name = "plugin",
            namespace = ""
    )
    private PluginItem plugin;

    public UpdatePlugin() {
    }

    public PluginItem getPlugin() {
        return this.plugin;
    }

    public void setPlugin(PluginItem plugin) {
        this.plugin = plugin;
    }
}
