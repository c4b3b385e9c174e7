/*
 * Has no fields, so it marshals to an empty objectParamSearch element in the service namespace;
 * nothing beyond the element itself travels in it.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectParamSearch", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "objectParamSearch", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectParamSearch
{

}
