/*
 * Maps the immediateRunResponse element in the service namespace. With no fields declared, the
 * element carries no child content either way.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "immediateRunResponse",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "immediateRunResponse",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class ImmediateRunResponse {
    public ImmediateRunResponse() {
    }
}
