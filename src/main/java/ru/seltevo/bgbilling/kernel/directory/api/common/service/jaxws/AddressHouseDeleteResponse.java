/*
 * JAXB wrapper for the addressHouseDelete response in the directory service namespace; it has no
 * fields because that operation returns void, so the response element is empty.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "addressHouseDeleteResponse", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addressHouseDeleteResponse", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class AddressHouseDeleteResponse
{
}
