/*
 * Empty JAXB response wrapper for the named-number update. The operation returns nothing, so the
 * element has no children and only gives the exchange a typed reply element.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateNamedNumberResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateNamedNumberResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateNamedNumberResponse {
}
