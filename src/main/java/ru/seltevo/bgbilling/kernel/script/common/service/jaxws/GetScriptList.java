/*
 * Represents the request element getScriptList in the service namespace. It has no fields, so it
 * marshals to an empty element and carries no parameters.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getScriptList", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getScriptList", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetScriptList {


}
