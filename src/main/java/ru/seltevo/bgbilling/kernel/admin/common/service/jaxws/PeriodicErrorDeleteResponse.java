/*
 * Empty response wrapper that matches the void return of periodicErrorDelete. A successful call
 * returns only the root element, with no children.
 */
package ru.seltevo.bgbilling.kernel.admin.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "periodicErrorDeleteResponse",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "periodicErrorDeleteResponse",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
public class PeriodicErrorDeleteResponse {
}
