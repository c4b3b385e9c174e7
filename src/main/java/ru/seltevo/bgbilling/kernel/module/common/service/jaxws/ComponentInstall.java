/*
 * Request wrapper for componentInstall, carrying the single name argument as an unqualified name
 * element.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write the private field directly, so the getter and setter play
 * no part in the XML mapping.
 */
@XmlRootElement(name = "componentInstall", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentInstall", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ComponentInstall {

    @XmlElement(name = "name", namespace = "")
    private String name;

    public String getName() {
        return this.name;
    }
  
    public void setName(String name) {
        this.name = name;
    }

}
