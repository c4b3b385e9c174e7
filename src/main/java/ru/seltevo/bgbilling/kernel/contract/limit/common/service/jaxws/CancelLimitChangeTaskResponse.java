/*
 * Marshals to an empty cancelLimitChangeTaskResponse element in the service namespace. It has no
 * fields, so the reply carries no result data, only the element itself.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAXB finds this class by its root element name and namespace when unmarshalling.
 */
@XmlRootElement(name = "cancelLimitChangeTaskResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cancelLimitChangeTaskResponse", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
public class CancelLimitChangeTaskResponse {
}
