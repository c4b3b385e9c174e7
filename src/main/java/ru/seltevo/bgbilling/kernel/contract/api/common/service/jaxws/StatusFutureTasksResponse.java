/*
 * Wraps the reply to the status future tasks call: a list of BGFutureTask beans marshalled as
 * repeated return elements inside the statusFutureTasksResponse root. The setter stores whatever
 * list it is given, including null, and the getter hands back that same reference.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;

@XmlRootElement(name = "statusFutureTasksResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "statusFutureTasksResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class StatusFutureTasksResponse {

    /**
     * The leading underscore avoids the Java keyword return, while the XML element is still named
     * return.
     */
    @XmlElement(name = "return", namespace = "")
    private List<BGFutureTask> _return;

    /**
     * 
     * @return
     *     returns List<BGFutureTask>
     */
    public List<BGFutureTask> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<BGFutureTask> _return) {
        this._return = _return;
    }

}
