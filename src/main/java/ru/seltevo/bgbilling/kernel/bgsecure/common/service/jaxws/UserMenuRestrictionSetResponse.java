/*
 * Empty JAXB element for the userMenuRestrictionSetResponse message. It has no fields, so the
 * reply carries no data beyond the namespaced element itself.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "userMenuRestrictionSetResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userMenuRestrictionSetResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class UserMenuRestrictionSetResponse
{

}
