/*
 * Response wrapper for installedModuleList, holding BGInstalledModule beans; the client module
 * list and plugin list responses use the same shape under other element names.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;

@XmlRootElement(name = "installedModuleListResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "installedModuleListResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class InstalledModuleListResponse {

    /**
     * The result list is sent as repeated unqualified return elements in list order; the leading
     * underscore only avoids the reserved word return.
     */
    @XmlElement(name = "return", namespace = "")
    private List<BGInstalledModule> _return;
    
    public InstalledModuleListResponse() {
    }

    public List<BGInstalledModule> getReturn() {
        return this._return;
    }
  
    public void setReturn(List<BGInstalledModule> _return) {
        this._return = _return;
    }

}
