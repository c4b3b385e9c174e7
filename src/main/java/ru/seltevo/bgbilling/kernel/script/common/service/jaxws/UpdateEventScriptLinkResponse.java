/*
 * Represents the response element updateEventScriptLinkResponse in the service namespace. It has
 * no fields, so the reply carries no data and marshals to an empty element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateEventScriptLinkResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateEventScriptLinkResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class UpdateEventScriptLinkResponse {


}
