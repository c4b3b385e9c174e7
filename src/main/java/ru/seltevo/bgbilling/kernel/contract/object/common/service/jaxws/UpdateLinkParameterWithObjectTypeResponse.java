/*
 * Empty response wrapper for updateLinkParameterWithObjectType. The root element carries no child
 * elements, so the reply holds no data of its own.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateLinkParameterWithObjectTypeResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateLinkParameterWithObjectTypeResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateLinkParameterWithObjectTypeResponse {
}
