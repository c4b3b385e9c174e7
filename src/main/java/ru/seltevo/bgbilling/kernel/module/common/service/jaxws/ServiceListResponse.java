/*
 * Maps the serviceListResponse root element to a list of Service values, written as repeated
 * unqualified return elements in list order. JAXB uses the field and the public no-argument
 * constructor, not the accessors.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.Service;

@XmlRootElement(name = "serviceListResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serviceListResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ServiceListResponse {

    @XmlElement(name = "return", namespace = "")
    private List<Service> _return;

    public ServiceListResponse() {
        super();
    }

    /**
     * Returns the stored list reference, so a caller's edits reach the response.
     */
    public List<Service> getReturn() {
        return this._return;
    }

    /**
     * Passing null yields no return elements when marshalled.
     */
    public void setReturn(List<Service> el) {
        this._return = el;
    }


}
