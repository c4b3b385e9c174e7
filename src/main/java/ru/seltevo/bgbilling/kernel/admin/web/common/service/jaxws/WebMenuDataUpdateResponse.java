/*
 * Declares a root element with no fields, so marshalling writes an empty element whose name is
 * webMenuDataUpdate plus Response, and child content is ignored when reading.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuDataUpdateResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webMenuDataUpdateResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuDataUpdateResponse {


}
