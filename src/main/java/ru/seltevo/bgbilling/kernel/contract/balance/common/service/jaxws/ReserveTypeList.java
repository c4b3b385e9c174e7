/*
 * Binds the reserveTypeList element to a bean with a single boolean used, written as an
 * unqualified child.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

//Элемент reserveTypeList
@XmlRootElement(name = "reserveTypeList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reserveTypeList", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ReserveTypeList {

    /**
     * Primitive, so a message without the used element reads as false.
     */
    @XmlElement(name = "used", namespace = "")
    private boolean used;

    public boolean isUsed() {
        return this.used;
    }

    public void setUsed(boolean value) {
        this.used = value;
    }

}
