/*
 * Maps the serviceGetResponse root element to a holder for a single Service, carried in an
 * unqualified return element. Unlike the list responses here, it holds one value rather than a
 * list. JAXB binds the field directly.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.module.common.bean.Service;

@XmlRootElement(name = "serviceGetResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serviceGetResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ServiceGetResponse {

    /**
     * Null when no return element arrives. A null value is left out on marshalling.
     */
    @XmlElement(name = "return", namespace = "")
    private Service _return;

    public ServiceGetResponse() {
        super();
    }

    public Service getReturn() {
        return this._return;
    }

    public void setReturn(Service el) {
        this._return = el;
    }


}
