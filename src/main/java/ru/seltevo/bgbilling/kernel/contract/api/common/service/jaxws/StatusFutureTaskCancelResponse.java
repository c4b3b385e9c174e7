/*
 * Empty JAXB-bound class mapped to the statusFutureTaskCancelResponse root element and type in the
 * service namespace. It declares no fields, so it marshals to an element with no content.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "statusFutureTaskCancelResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "statusFutureTaskCancelResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class StatusFutureTaskCancelResponse {
}
