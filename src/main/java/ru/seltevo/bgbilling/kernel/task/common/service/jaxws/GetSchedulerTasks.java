/*
 * Carries the request for the getSchedulerTasks operation: a single moduleId string. JAXB binds it
 * to the getSchedulerTasks element in the service namespace through the field itself rather than
 * through the accessors.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "getSchedulerTasks",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getSchedulerTasks",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class GetSchedulerTasks {
    /**
     * The moduleId child is unqualified because namespace is empty. Being a String, a null value
     * leaves the element out on output.
     */
    @XmlElement(
            name = "moduleId",
            namespace = ""
    )
    private String moduleId;

    public GetSchedulerTasks() {
    }

    public String getModuleId() {
        return this.moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }
}
