/*
 * Binds the reserveTypeDelete element to a bean carrying one reserve type id as an unqualified
 * child.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

//Элемент reserveTypeDelete
@XmlRootElement(name = "reserveTypeDelete", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reserveTypeDelete", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ReserveTypeDelete {

    /**
     * Primitive int, so a missing element reads as 0, and 0 is the value a caller sees when no id
     * was sent.
     */
    @XmlElement(name = "reserveTypeId", namespace = "")
    private int reserveTypeId;

    public int getReserveTypeId() {
        return this.reserveTypeId;
    }

    public void setReserveTypeId(int value) {
        this.reserveTypeId = value;
    }

}
