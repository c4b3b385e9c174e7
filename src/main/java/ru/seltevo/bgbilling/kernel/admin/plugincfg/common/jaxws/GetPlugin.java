/*
 * Holds the XML body of a getPlugin request: one unqualified id element inside a getPlugin root
 * element in the service namespace, matching the id parameter of PlugincfgService.getPlugin.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.common.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "getPlugin",
        namespace = "http://common.plugincfg.admin.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getPlugin",
        namespace = "http://common.plugincfg.admin.kernel.bgbilling.seltevo.ru/"
)
public class GetPlugin {
    /**
     * Field access lets JAXB bind this private field directly, and a request with no id element
     * leaves it at 0.
     */
    @XmlElement(
            name = "id",
            namespace = ""
    )
    private int id;

    public GetPlugin() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
