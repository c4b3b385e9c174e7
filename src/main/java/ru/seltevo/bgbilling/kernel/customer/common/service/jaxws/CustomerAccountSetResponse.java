/*
 * Reply wrapper for the void customerAccountSet call; with no fields the
 * customerAccountSetResponse element stays empty and serves only to acknowledge that the operation
 * returned normally.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerAccountSetResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "customerAccountSetResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerAccountSetResponse {


}
