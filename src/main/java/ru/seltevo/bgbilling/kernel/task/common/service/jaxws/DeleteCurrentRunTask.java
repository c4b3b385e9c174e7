/*
 * JAXB request wrapper for the SchedulerService operation deleteCurrentRunTask in the service
 * namespace. With FIELD access, JAXB binds the private taskId field directly, so the getter and
 * setter serve Java code only.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "deleteCurrentRunTask",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "deleteCurrentRunTask",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class DeleteCurrentRunTask {

    /**
     * The empty namespace makes taskId an unqualified child element; as a primitive, it stays 0
     * when the element is absent.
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
