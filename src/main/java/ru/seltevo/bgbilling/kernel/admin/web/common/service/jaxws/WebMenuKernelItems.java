/*
 * Declares a root element with no fields, so its XML form is an empty webMenuKernelItems element
 * and any children are ignored on unmarshal.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuKernelItems", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webMenuKernelItems", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuKernelItems {


}
