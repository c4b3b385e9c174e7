/*
 * Maps the moduleDelete root element to an object holding one integer id, written as an
 * unqualified id child. Because the field is a primitive, id reads as 0 when the element is
 * missing, so an explicit 0 cannot be told apart from an absent one.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "moduleDelete", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleDelete", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class ModuleDelete {

    @XmlElement(name = "id", namespace = "")
    private int id;

    public ModuleDelete() {
        super();
    }

    public int getId() {
        return this.id;
    }

    public void setId(int el) {
        this.id = el;
    }


}
