/*
 * Declares a root element with no fields, so its marshalled form is an empty element whose root
 * name is webMenuDataDelete plus Response.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuDataDeleteResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webMenuDataDeleteResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuDataDeleteResponse {


}
