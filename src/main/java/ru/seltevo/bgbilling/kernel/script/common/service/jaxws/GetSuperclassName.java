/*
 * Represents the request element getSuperclassName in the service namespace. With no fields, it
 * takes no parameters and marshals to an empty element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getSuperclassName", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSuperclassName", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetSuperclassName {


}
