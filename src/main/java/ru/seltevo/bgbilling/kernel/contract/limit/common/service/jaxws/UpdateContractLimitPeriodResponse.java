/*
 * Marshals to an empty updateContractLimitPeriodResponse element because it declares no fields. It
 * confirms that the updateContractLimitPeriod call returned and carries no result data.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateContractLimitPeriodResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateContractLimitPeriodResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateContractLimitPeriodResponse {


}
