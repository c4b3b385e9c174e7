/*
 * Request wrapper for getBGSActionGroups with no fields, so the call takes no parameters and its
 * request is an empty element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getBGSActionGroups", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getBGSActionGroups", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetBGSActionGroups {
}
