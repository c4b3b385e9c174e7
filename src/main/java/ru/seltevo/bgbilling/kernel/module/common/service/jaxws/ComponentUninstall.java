/*
 * Request wrapper for componentUninstall, holding the name of the component to uninstall as one
 * name element.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "componentUninstall", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentUninstall", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ComponentUninstall {


    public ComponentUninstall() {
    }

    /**
     * Declaring the field after the constructor changes nothing: with FIELD access and a single
     * element, no propOrder is needed to fix element order.
     */
    @XmlElement(name = "name", namespace = "")
    private String name;

    public String getName() {
        return this.name;
    }
  
    public void setName(String name) {
        this.name = name;
    }

}
