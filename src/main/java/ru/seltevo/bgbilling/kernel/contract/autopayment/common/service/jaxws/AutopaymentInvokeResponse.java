/*
 * Empty response wrapper for the void autopaymentInvoke operation. It marshals to an empty
 * autopaymentInvokeResponse element, which only signals that no fault was raised.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/", name = "autopaymentInvokeResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "autopaymentInvokeResponse", namespace = "http://service.common.autopayment.contract.kernel.bgbilling.seltevo.ru/")
public class AutopaymentInvokeResponse {
}
