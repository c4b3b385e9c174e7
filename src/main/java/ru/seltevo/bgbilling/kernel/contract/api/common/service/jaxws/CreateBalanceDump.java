/*
 * Binds a request element with no fields, so its XML form is a bare createBalanceDump element and
 * the message carries no parameters.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createBalanceDump", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "createBalanceDump", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class CreateBalanceDump {
}
