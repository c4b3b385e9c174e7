/*
 * With no fields, it binds to an empty updateContractLimitResponse element that acknowledges an
 * updateContractLimit call without returning any value.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateContractLimitResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateContractLimitResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateContractLimitResponse {


}
