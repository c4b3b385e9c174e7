/*
 * Request wrapper for getRoles: a fieldless bean, so the request is an empty root element in the
 * service namespace.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getRoles", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getRoles", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetRoles {
}
