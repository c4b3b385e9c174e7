/*
 * Maps an XML root element named moduleByNameList, in the service namespace, to an object carrying
 * a single name string. JAXB binds the field directly, so the getter and setter serve Java callers
 * only.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "moduleByNameList", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleByNameList", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ModuleByNameList {

    /**
     * Written as an unqualified name child element. It stays null when that element is absent from
     * the input.
     */
    @XmlElement(name = "name", namespace = "")
    private String name;

    public ModuleByNameList() {
        super();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String el) {
        this.name = el;
    }


}
