/*
 * Maps the serviceDelete root element to an object holding one integer id in an unqualified id
 * child. Because id is a primitive, input lacking the element yields 0, and output always includes
 * the element.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "serviceDelete", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serviceDelete", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ServiceDelete {

    @XmlElement(name = "id", namespace = "")
    private int id;

    public ServiceDelete() {
        super();
    }

    public int getId() {
        return this.id;
    }

    public void setId(int el) {
        this.id = el;
    }


}
