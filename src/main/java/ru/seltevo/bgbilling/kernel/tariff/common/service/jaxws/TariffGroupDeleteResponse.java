/*
 * Empty response wrapper for tariffGroupDelete, whose interface method returns void. Nothing is
 * sent beyond this element.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "tariffGroupDeleteResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffGroupDeleteResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")

public class TariffGroupDeleteResponse {

}
