/*
 * Root element that answers contractObjectDelete. It has no fields, so it marshals to an empty
 * element in the service namespace and carries no result data; its arrival alone is the reply.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractObjectDeleteResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractObjectDeleteResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ContractObjectDeleteResponse {
}
