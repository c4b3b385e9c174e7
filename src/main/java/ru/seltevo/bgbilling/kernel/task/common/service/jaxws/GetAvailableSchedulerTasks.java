/*
 * JAXB request wrapper for getAvailableSchedulerTasks, carrying the module id as text; with FIELD
 * access, the accessors are not used by JAXB.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getAvailableSchedulerTasks",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "getAvailableSchedulerTasks",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class GetAvailableSchedulerTasks {

    /**
     * The module id is kept as a String exactly as sent, with no parsing here; a missing element
     * leaves it null.
     */
    @XmlElement(
        name = "moduleId",
        namespace = ""
    )
    private String moduleId;

    /**
     *
     * @return
     *     returns String
     */
    public String getModuleId() {
        return this.moduleId;
    }

    /**
     *
     * @param moduleId
     *     the value for the moduleId property
     */
    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

}
