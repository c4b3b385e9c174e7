/*
 * JAXB response wrapper for contractLoginLogAdd with no fields, because the operation returns
 * nothing. The reply element stays empty, so a successful call conveys no data beyond completing.
 */
package ru.seltevo.bgbilling.kernel.contract.selfcare.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractLoginLogAddResponse", namespace = "http://service.common.selfcare.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractLoginLogAddResponse", namespace = "http://service.common.selfcare.contract.kernel.bgbilling.seltevo.ru/")
public class ContractLoginLogAddResponse {

}
