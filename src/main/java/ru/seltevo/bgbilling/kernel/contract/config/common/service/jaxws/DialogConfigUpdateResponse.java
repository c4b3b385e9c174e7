/*
 * Empty response wrapper for dialogConfigUpdate, which returns void, so the reply element has no
 * children.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "dialogConfigUpdateResponse", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dialogConfigUpdateResponse", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/")
public class DialogConfigUpdateResponse {
    /**
     * JAXB needs a no-argument constructor to create instances when unmarshalling.
     */
    public DialogConfigUpdateResponse() {
    }
}
