/*
 * Empty JAXB reply wrapper for deleteTask; the operation returns void, so the root element has no
 * content.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "deleteTaskResponse",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "deleteTaskResponse",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class DeleteTaskResponse {


}
