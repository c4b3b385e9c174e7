/*
 * Maps the customerLinkSetResponse element, which has no content. With no fields declared, output
 * is an empty element in the service namespace and input yields an object with no data.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerLinkSetResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerLinkSetResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerLinkSetResponse {

}
