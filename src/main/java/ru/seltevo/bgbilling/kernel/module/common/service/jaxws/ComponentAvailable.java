/*
 * Request wrapper for componentAvailable; it carries no fields since that operation takes no
 * arguments, so the request body is an empty element.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "componentAvailable", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentAvailable", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ComponentAvailable {
    
    /**
     * JAXB instantiates the class through this no-argument constructor.
     */
    public ComponentAvailable() {
    }
    
}
