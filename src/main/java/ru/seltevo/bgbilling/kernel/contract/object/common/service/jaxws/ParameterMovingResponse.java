/*
 * Empty response wrapper for parameterMoving. The element has no content, so the reply conveys
 * nothing beyond the call having returned.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "parameterMovingResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parameterMovingResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ParameterMovingResponse {
}
