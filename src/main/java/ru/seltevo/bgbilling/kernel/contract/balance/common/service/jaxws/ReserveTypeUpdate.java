/*
 * Binds the reserveTypeUpdate element to a bean wrapping one ReserveType, written as an
 * unqualified reserveType child and filled by JAXB straight into the field.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;

//Элемент reserveTypeUpdate
@XmlRootElement(name = "reserveTypeUpdate", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reserveTypeUpdate", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ReserveTypeUpdate {

    /**
     * Null until set, in which case the child is omitted. The getter returns this stored object,
     * so any changes made to it are what gets marshalled.
     */
    @XmlElement(name = "reserveType", namespace = "")
    private ReserveType reserveType;

    /**
     * 
     * @return
     *     returns ReserveType
     */
    public ReserveType getReserveType() {
        return this.reserveType;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link ReserveType }
     *     
     */
    public void setReserveType(ReserveType value) {
        this.reserveType = value;
    }

}
