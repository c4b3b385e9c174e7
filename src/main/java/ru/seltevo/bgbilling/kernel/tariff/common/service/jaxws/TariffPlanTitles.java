/*
 * Binds the parameterless request for tariff plan titles; it has no fields, so the message is an
 * empty tariffPlanTitles element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffPlanTitles", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffPlanTitles", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffPlanTitles {
}
