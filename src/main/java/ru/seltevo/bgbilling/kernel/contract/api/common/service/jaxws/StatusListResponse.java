/*
 * Wraps the reply to the status list call: a list of Status beans sent as repeated return elements
 * under the statusListResponse root, in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;

@XmlRootElement(name = "statusListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "statusListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class StatusListResponse {

    /**
     * The underscore is there because return is a Java keyword; the child elements carry no
     * namespace, and a null list produces no return elements.
     */
    @XmlElement(name = "return", namespace = "")
    private List<Status> _return;

    /**
     * 
     * @return
     *     returns List<Status>
     */
    public List<Status> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<Status> _return) {
        this._return = _return;
    }

}
