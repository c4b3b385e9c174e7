/*
 * Request body for getPlugins: an empty getPlugins root element in the service namespace, because
 * that operation takes no parameters.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.common.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "getPlugins",
        namespace = "http://common.plugincfg.admin.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getPlugins",
        namespace = "http://common.plugincfg.admin.kernel.bgbilling.seltevo.ru/"
)
public class GetPlugins {
    /**
     * JAXB instantiates the class through this no-argument constructor.
     */
    public GetPlugins() {
    }
}
