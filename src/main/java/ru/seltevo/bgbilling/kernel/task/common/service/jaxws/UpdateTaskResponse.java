/*
 * Maps the updateTaskResponse element in the service namespace. It has no fields, so the element
 * always has no children.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "updateTaskResponse",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "updateTaskResponse",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class UpdateTaskResponse {
    public UpdateTaskResponse() {
    }
}
