/*
 * Empty JAXB-bound class mapped to the groupOperationSetTariffGroupResponse root element and type
 * in the service namespace. With no fields, it marshals to an element with no content and carries
 * no data back.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "groupOperationSetTariffGroupResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupOperationSetTariffGroupResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class GroupOperationSetTariffGroupResponse {
}
