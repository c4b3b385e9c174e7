/*
 * JAXB reply wrapper for getPeriodicTaskList, holding the PeriodicTask list that the operation
 * returns; JAXB binds the list through the field.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.task.common.bean.PeriodicTask;

@XmlRootElement(
    name = "getPeriodicTaskListResponse",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "getPeriodicTaskListResponse",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class GetPeriodicTaskListResponse {

    /**
     * Each PeriodicTask is written as a separate unqualified return element, in list order; a null
     * list writes no return elements.
     */
    @XmlElement(
        name = "return",
        namespace = ""
    )
    private List<PeriodicTask> _return;

    /**
     *
     * @return
     *     returns List<PeriodicTask>
     */
    public List<PeriodicTask> getReturn() {
        return this._return;
    }

    /**
     *
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<PeriodicTask> _return) {
        this._return = _return;
    }

}
