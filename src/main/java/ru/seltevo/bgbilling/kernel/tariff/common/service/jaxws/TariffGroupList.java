/*
 * Binds the parameterless request for listing tariff groups: with no fields, the message is an
 * empty tariffGroupList element in the service namespace, and nothing needs setting before it is
 * sent.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffGroupList", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffGroupList", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffGroupList {
}
