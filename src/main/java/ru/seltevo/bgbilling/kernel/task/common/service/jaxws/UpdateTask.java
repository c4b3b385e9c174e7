/*
 * Carries the request for the updateTask operation: one LightweightTaskData. JAXB binds it by
 * field as an unqualified task child of the updateTask element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;

@XmlRootElement(
        name = "updateTask",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "updateTask",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class UpdateTask {
    /**
     * The task element is unqualified, and it is omitted from output when the field is null.
     */
    @XmlElement(
            name = "task",
            namespace = ""
    )
    private LightweightTaskData task;

    public UpdateTask() {
    }

    public LightweightTaskData getTask() {
        return this.task;
    }

    public void setTask(LightweightTaskData task) {
        this.task = task;
    }
}
