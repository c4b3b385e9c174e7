/*
 * Binds the reserveTypeGet element to a bean holding one int id, written as an unqualified id
 * child.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

//Элемент reserveTypeGet
@XmlRootElement(name = "reserveTypeGet", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reserveTypeGet", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ReserveTypeGet {

    /**
     * JAXB fills this field directly, not through setId; an absent id element leaves it at 0.
     */
    @XmlElement(name = "id", namespace = "")
    private int id;

    /**
     * 
     * @return
     *     returns int
     */
    public int getId() {
        return this.id;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link int }
     *     
     */
    public void setId(int value) {
        this.id = value;
    }

}
