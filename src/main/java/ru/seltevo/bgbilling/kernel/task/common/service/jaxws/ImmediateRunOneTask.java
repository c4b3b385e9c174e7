/*
 * Carries the request for the immediateRunOneTask operation: a single LightweightTaskData. JAXB
 * binds it by field as an unqualified task child of the immediateRunOneTask element in the service
 * namespace.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;

@XmlRootElement(
        name = "immediateRunOneTask",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "immediateRunOneTask",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class ImmediateRunOneTask {
    /**
     * With an empty namespace the task element is unqualified. A null task is simply left out when
     * the request is written.
     */
    @XmlElement(
            name = "task",
            namespace = ""
    )
    private LightweightTaskData task;

    public ImmediateRunOneTask() {
    }

    public LightweightTaskData getTask() {
        return this.task;
    }

    public void setTask(LightweightTaskData task) {
        this.task = task;
    }
}
