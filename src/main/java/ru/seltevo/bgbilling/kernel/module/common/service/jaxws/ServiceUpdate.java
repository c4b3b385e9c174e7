/*
 * Maps the serviceUpdate root element to an object carrying one Service, written as an unqualified
 * service child using Service's own binding. Access is by field, so any logic added to getService
 * or setService would not run during binding.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.module.common.bean.Service;

@XmlRootElement(name = "serviceUpdate", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serviceUpdate", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ServiceUpdate {

    /**
     * Null if the service element is missing. A null value is omitted on output.
     */
    @XmlElement(name = "service", namespace = "")
    private Service service;

    public ServiceUpdate() {
        super();
    }

    public Service getService() {
        return this.service;
    }

    public void setService(Service el) {
        this.service = el;
    }


}
