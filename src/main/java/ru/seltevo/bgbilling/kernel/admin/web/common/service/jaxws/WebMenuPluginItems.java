/*
 * JAXB root element with no fields, so it marshals to an empty webMenuPluginItems element in the
 * service namespace and carries no data.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "webMenuPluginItems", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuPluginItems", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuPluginItems {

}
