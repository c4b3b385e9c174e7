/*
 * Reply wrapper for the void customerAccountDelete operation: it has no fields, so the response
 * element is empty and only signals that the call returned normally.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerAccountDeleteResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "customerAccountDeleteResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerAccountDeleteResponse {


}
