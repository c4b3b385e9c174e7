/*
 * JAXB request wrapper for the SchedulerService operation deleteTask. With FIELD access, JAXB
 * reads and writes the private taskId field directly, bypassing the accessors.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "deleteTask",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "deleteTask",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class DeleteTask {

    /**
     * taskId is an unqualified child element; when the element is missing, the primitive int stays
     * at 0.
     */
    @XmlElement(
        name = "taskId",
        namespace = ""
    )
    private int taskId;

    /**
     *
     * @return
     *     returns int
     */
    public int getTaskId() {
        return this.taskId;
    }

    /**
     *
     * @param taskId
     *     the value for the taskId property
     */
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

}
