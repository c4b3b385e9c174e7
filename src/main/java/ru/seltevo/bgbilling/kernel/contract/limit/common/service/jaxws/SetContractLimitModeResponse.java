/*
 * Declares no fields, so JAXB writes it as an empty setContractLimitModeResponse element. The
 * reply signals only that the call returned and carries no data.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setContractLimitModeResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setContractLimitModeResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class SetContractLimitModeResponse {


}
