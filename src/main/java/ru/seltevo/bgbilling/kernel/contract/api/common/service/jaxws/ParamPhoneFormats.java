/*
 * Empty JAXB-bound class mapped to the paramPhoneFormats root element and type in the service
 * namespace. It has no fields, so the element it marshals to carries no parameters.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "paramPhoneFormats", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramPhoneFormats", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ParamPhoneFormats {
}
