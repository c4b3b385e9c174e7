/*
 * Has no fields, so it binds to an empty objectParameterAddressDeleteResponse element in the
 * service namespace; its presence is its whole content.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectParameterAddressDeleteResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "objectParameterAddressDeleteResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectParameterAddressDeleteResponse
{

}
