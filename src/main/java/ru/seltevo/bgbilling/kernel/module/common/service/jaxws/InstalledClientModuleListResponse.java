/*
 * Response wrapper for installedClientModuleList, carrying BGInstalledModule beans; it shares its
 * element type with the installed module list and installed plugin list responses.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;

@XmlRootElement(name = "installedClientModuleListResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "installedClientModuleListResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class InstalledClientModuleListResponse {

    /**
     * Named return, the default JAX-WS result element, with _return avoiding the Java keyword.
     * Entries become repeated return elements in list order, and a null list writes none.
     */
    @XmlElement(name = "return", namespace = "")
    private List<BGInstalledModule> _return;
    
    public InstalledClientModuleListResponse() {
    }

    public List<BGInstalledModule> getReturn() {
        return this._return;
    }
  
    public void setReturn(List<BGInstalledModule> _return) {
        this._return = _return;
    }
}
