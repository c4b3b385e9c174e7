/*
 * Reply of the actionExpressionDataDelete call; it has no fields because the service method
 * returns void, so its root element is always empty and only signals that the call completed.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "actionExpressionDataDeleteResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionExpressionDataDeleteResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ActionExpressionDataDeleteResponse {

}
