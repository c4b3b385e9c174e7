/*
 * Request wrapper for componentReinstall, carrying the id of the component to reinstall.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "componentReinstall", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentReinstall", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ComponentReinstall {

    /**
     * The id is a primitive int, so it reads as 0 when the id element is missing from the request
     * instead of being null; an absent id and a zero id cannot be told apart.
     */
    @XmlElement(name = "id", namespace = "")
    private int id;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
