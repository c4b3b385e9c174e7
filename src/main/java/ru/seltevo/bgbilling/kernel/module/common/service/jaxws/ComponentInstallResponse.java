/*
 * Empty response wrapper for componentInstall, whose return type is void, so a successful reply is
 * only an empty componentInstallResponse element.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "componentInstallResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentInstallResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ComponentInstallResponse {
    
    /**
     * JAXB creates the response object through this constructor.
     */
    public ComponentInstallResponse() {
    }
}
