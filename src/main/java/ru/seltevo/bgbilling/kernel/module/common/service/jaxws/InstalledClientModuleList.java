/*
 * Request wrapper for installedClientModuleList; it has no fields because the operation has no
 * parameters, so the incoming body is an empty element.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "installedClientModuleList", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "installedClientModuleList", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class InstalledClientModuleList {
    
    /**
     * JAXB builds the empty request object through this constructor.
     */
    public InstalledClientModuleList() {
    }
    
}
