/*
 * Has no fields, so it marshals to an empty getListParameters element in the service namespace and
 * unmarshals from one without reading any content.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getListParameters", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getListParameters", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class GetListParameters
{

}
