/*
 * Maps the serviceUpdateResponse root element to an object holding a single integer in an
 * unqualified return element. Because it is a primitive, the value is always written, and it reads
 * as 0 when the element is absent.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "serviceUpdateResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serviceUpdateResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ServiceUpdateResponse {

    /**
     * JAXB reads and writes this field directly, not through getReturn or setReturn.
     */
    @XmlElement(name = "return", namespace = "")
    private int _return;

    public ServiceUpdateResponse() {
        super();
    }

    public int getReturn() {
        return this._return;
    }

    public void setReturn(int el) {
        this._return = el;
    }


}
