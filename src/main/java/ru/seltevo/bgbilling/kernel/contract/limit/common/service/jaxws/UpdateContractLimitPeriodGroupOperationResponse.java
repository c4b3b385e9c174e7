/*
 * An empty JAXB-bound reply for updateContractLimitPeriodGroupOperation. Having no fields, it
 * marshals to a bare element, so the caller learns only that the group update completed.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateContractLimitPeriodGroupOperationResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateContractLimitPeriodGroupOperationResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateContractLimitPeriodGroupOperationResponse {


}
