/*
 * Maps an empty groupMenuRestrictionSetResponse element in the bgsecure service namespace. It has
 * no fields, so the reply carries no data and only its arrival signals the outcome.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@SuppressWarnings("all")
@XmlRootElement(name = "groupMenuRestrictionSetResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupMenuRestrictionSetResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GroupMenuRestrictionSetResponse {

}
