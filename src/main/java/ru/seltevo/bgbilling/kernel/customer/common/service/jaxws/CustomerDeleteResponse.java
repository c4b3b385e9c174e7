/*
 * Maps the customerDeleteResponse element, which has no content. The class declares no fields, so
 * marshalling writes an empty element in the service namespace and an unmarshalled instance
 * carries no data.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "customerDeleteResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerDeleteResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerDeleteResponse {

}
