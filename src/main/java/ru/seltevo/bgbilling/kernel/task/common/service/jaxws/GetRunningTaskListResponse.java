/*
 * Holds the body of the getRunningTaskListResponse element: a list of RunningTask beans. JAXB
 * reads and writes the list directly through the field because access is set to FIELD, while the
 * getter and setter only expose it to Java callers.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.task.common.bean.RunningTask;

@XmlRootElement(
        name = "getRunningTaskListResponse",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getRunningTaskListResponse",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class GetRunningTaskListResponse {
    /**
     * Each list entry becomes its own repeated, unqualified return element, since the namespace is
     * empty. A null or empty list writes no return elements at all.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private List<RunningTask> _return;

    public GetRunningTaskListResponse() {
    }

    public List<RunningTask> getReturn() {
        return this._return;
    }

    public void setReturn(List<RunningTask> _return) {
        this._return = _return;
    }
}
