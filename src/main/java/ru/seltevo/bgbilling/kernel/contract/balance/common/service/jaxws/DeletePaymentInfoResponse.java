/*
 * Maps the childless element deletePaymentInfoResponse, so a reply only confirms that the delete
 * call completed and carries no value. Any content inside the element is ignored by this mapping.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deletePaymentInfoResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deletePaymentInfoResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class DeletePaymentInfoResponse {


}
