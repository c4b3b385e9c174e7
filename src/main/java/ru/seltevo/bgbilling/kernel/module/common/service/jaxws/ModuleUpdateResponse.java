/*
 * Maps the moduleUpdateResponse root element, which holds no fields. It marshals as an empty
 * element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "moduleUpdateResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleUpdateResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ModuleUpdateResponse {

    /**
     * JAXB calls this public no-argument constructor when unmarshalling.
     */
    public ModuleUpdateResponse() {
        super();
    }

}
