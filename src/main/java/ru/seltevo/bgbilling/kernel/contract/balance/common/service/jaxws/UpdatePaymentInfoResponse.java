/*
 * Empty JAXB response wrapper for updatePaymentInfo in the service namespace, which marshals as a
 * bare updatePaymentInfoResponse element because it declares no fields and so carries no result
 * value.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updatePaymentInfoResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updatePaymentInfoResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class UpdatePaymentInfoResponse {
}
