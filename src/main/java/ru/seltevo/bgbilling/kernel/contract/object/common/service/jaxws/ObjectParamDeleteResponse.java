/*
 * Has no fields, so it binds to an empty objectParamDeleteResponse element in the service
 * namespace; only the element's presence is carried, with no data.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectParamDeleteResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "objectParamDeleteResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectParamDeleteResponse
{

}
