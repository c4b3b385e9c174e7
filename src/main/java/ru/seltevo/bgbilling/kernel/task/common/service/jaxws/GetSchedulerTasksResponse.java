/*
 * Holds the body of the getSchedulerTasksResponse element: a list of LightweightTaskData beans.
 * JAXB binds the field directly under FIELD access, and the accessors only serve Java callers that
 * fill or read the reply.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;

@XmlRootElement(
        name = "getSchedulerTasksResponse",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getSchedulerTasksResponse",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class GetSchedulerTasksResponse {
    /**
     * Every bean in the list is written as a separate unqualified return element. A null or empty
     * list produces no return elements.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private List<LightweightTaskData> _return;

    public GetSchedulerTasksResponse() {
    }

    public List<LightweightTaskData> getReturn() {
        return this._return;
    }

    public void setReturn(List<LightweightTaskData> _return) {
        this._return = _return;
    }
}
