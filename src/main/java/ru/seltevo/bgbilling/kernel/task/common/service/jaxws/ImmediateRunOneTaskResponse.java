/*
 * Maps the immediateRunOneTaskResponse element in the service namespace. The class declares no
 * fields, so the element is written and read with no children.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "immediateRunOneTaskResponse",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "immediateRunOneTaskResponse",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class ImmediateRunOneTaskResponse {
    public ImmediateRunOneTaskResponse() {
    }
}
