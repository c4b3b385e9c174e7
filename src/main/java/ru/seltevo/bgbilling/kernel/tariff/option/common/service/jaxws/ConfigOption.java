/*
 * Empty JAXB root element configOption in the service namespace. It has no fields, so it marshals
 * as a bare element and the call it wraps carries no parameters.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
		name = "configOption",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "configOption",
		namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class ConfigOption {}
