/*
 * Empty response wrapper for componentUninstall, a void operation, so success is signalled by an
 * empty componentUninstallResponse element.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "componentUninstallResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentUninstallResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ComponentUninstallResponse {
    
    /**
     * JAXB uses this no-argument constructor to instantiate the response during unmarshalling.
     */
    public ComponentUninstallResponse() {
    }
}
