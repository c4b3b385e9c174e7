/*
 * Carries the request for the immediateRun operation: one LightweightTaskData bean. JAXB binds it
 * through the field as an unqualified task child of the immediateRun element in the service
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
        name = "immediateRun",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "immediateRun",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class ImmediateRun {
    /**
     * The task child has no namespace. A null value omits it from the written XML.
     */
    @XmlElement(
            name = "task",
            namespace = ""
    )
    private LightweightTaskData task;

    public ImmediateRun() {
    }

    public LightweightTaskData getTask() {
        return this.task;
    }

    public void setTask(LightweightTaskData task) {
        this.task = task;
    }
}
