/*
 * Maps the moduleDeleteResponse root element, which carries no content. Marshalling it yields an
 * empty element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "moduleDeleteResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleDeleteResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ModuleDeleteResponse {

    /**
     * JAXB needs this public no-argument constructor to create the object while unmarshalling.
     */
    public ModuleDeleteResponse() {
        super();
    }

}
