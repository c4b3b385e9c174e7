/*
 * Carries one id as the content of the objectParamDelete XML element, with JAXB binding the field
 * directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectParamDelete", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "objectParamDelete", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectParamDelete
{
    /**
     * Unqualified child element; if it is absent on input, the int keeps its default of 0.
     */
    @XmlElement(name = "id", namespace = "")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
