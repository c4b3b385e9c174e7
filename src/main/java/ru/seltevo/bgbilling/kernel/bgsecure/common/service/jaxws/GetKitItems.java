/*
 * Request wrapper for getKitItems: it has no fields, so it marshals as an empty root element in
 * the service namespace, and the operation takes no arguments.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getKitItems", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getKitItems", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetKitItems {
}
