/*
 * Empty JAXB-bound class mapped to the createBalanceDumpResponse root element and type in the
 * service namespace. It has no fields, so it marshals to an element with no content and carries no
 * result.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "createBalanceDumpResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createBalanceDumpResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class CreateBalanceDumpResponse {
}
