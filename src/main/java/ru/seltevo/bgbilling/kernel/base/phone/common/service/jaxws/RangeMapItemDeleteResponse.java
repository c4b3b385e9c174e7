/*
 * Defines an empty rangeMapItemDeleteResponse element. With no fields, the reply carries no data
 * and only shows that the call completed.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "rangeMapItemDeleteResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rangeMapItemDeleteResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
public class RangeMapItemDeleteResponse {
    
}
