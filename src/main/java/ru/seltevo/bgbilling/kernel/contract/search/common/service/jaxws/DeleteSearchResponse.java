/*
 * Empty JAXB type for the deleteSearchResponse element; having no fields, it marshals to an empty
 * element in the service namespace and carries no value.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteSearchResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "deleteSearchResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class DeleteSearchResponse {


}
