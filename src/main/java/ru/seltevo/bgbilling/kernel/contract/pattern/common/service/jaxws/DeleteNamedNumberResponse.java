/*
 * Empty JAXB response wrapper for deleteNamedNumber, whose service method returns void. The reply
 * still needs a named root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteNamedNumberResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteNamedNumberResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
public class DeleteNamedNumberResponse {

}
