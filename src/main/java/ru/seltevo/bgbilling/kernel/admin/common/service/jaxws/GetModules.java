/*
 * Empty request wrapper for getModules, which takes no parameters; only the root element name and
 * namespace are sent.
 */
package ru.seltevo.bgbilling.kernel.admin.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "getModules",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getModules",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
public class GetModules {
}
