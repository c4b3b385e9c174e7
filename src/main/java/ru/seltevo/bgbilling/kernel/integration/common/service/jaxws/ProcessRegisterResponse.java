/*
 * Empty JAXB wrapper for the processRegisterResponse element; processRegister returns void, so the
 * reply holds no child elements, only the root in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.integration.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "processRegisterResponse", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
@XmlType(name = "processRegisterResponse", namespace = "http://service.common.integration.kernel.bgbilling.seltevo.ru/")
public class ProcessRegisterResponse
{
}
