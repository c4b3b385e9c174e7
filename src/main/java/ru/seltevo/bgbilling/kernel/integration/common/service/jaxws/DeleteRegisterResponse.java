/*
 * Empty JAXB wrapper for the deleteRegisterResponse element; deleteRegister returns void, so the
 * reply is only the root element in the service namespace, with no children.
 */
package ru.seltevo.bgbilling.kernel.integration.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "deleteRegisterResponse", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
@XmlType(name = "deleteRegisterResponse", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
public class DeleteRegisterResponse
{
}
