/*
 * Empty response wrapper for updateListParameterValue. The root element has no content, so callers
 * receive no value back from this call.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateListParameterValueResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateListParameterValueResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateListParameterValueResponse {
}
