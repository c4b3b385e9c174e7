/*
 * Maps the serviceGet root element to an object holding one integer, carried in an unqualified
 * child element named serivceId. The element name is fixed by the annotation, so renaming the
 * field or accessors leaves the XML unchanged.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "serviceGet", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serviceGet", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ServiceGet {

    /**
     * Because this is a primitive int, a missing serivceId element leaves it at 0.
     */
    @XmlElement(name = "serivceId", namespace = "")
    private int serivceId;

    public ServiceGet() {
        super();
    }

    public int getSerivceId() {
        return this.serivceId;
    }

    public void setSerivceId(int el) {
        this.serivceId = el;
    }


}
