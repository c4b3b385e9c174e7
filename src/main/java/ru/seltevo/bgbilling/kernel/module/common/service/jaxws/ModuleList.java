/*
 * Maps the moduleList root element, which has no fields and so carries no parameters. It marshals
 * to an empty element.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "moduleList", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleList", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ModuleList {

    /**
     * JAXB requires this public no-argument constructor when it builds the object from XML.
     */
    public ModuleList() {
        super();
    }

}
