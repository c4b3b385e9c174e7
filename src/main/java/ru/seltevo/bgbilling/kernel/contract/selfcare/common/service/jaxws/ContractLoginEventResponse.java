/*
 * JAXB response wrapper for contractLoginEvent with no fields, because the operation returns
 * nothing. The SOAP reply therefore holds only an empty contractLoginEventResponse element in the
 * service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.selfcare.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractLoginEventResponse", namespace = "http://service.common.selfcare.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractLoginEventResponse", namespace = "http://service.common.selfcare.contract.kernel.bgbilling.seltevo.ru/")
public class ContractLoginEventResponse {

}
