/*
 * Declares a root element with no fields, so marshalling yields an empty webLimitHandlers element
 * and any child content is ignored on unmarshal.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webLimitHandlers", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webLimitHandlers", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebLimitHandlers {


}
