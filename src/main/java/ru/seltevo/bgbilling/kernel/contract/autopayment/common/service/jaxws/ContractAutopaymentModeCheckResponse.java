/*
 * Empty response wrapper for the void contractAutopaymentModeCheck call. A passed check returns
 * just an empty element, and a failed one can only surface as a fault.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", name = "contractAutopaymentModeCheckResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractAutopaymentModeCheckResponse", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/")
public class ContractAutopaymentModeCheckResponse {
}
