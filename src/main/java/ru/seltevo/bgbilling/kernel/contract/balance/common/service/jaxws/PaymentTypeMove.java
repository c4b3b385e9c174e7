/*
 * Binds the paymentTypeMove XML element of the service namespace to a plain bean carrying a
 * payment type id and a list of integer ids. JAXB reads and writes the two fields directly through
 * field access. It emits them as unqualified child elements, paymentTypeId first and idList
 * second, so the getters and setters serve only Java callers.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

//Элемент paymentTypeMove
@XmlRootElement(name = "paymentTypeMove", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentTypeMove", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "paymentTypeId",
    "idList"
})
public class PaymentTypeMove {

    // A primitive int, so an absent element unmarshals to 0 rather than null.
    @XmlElement(name = "paymentTypeId", namespace = "")
    private int paymentTypeId;
    // Each list entry becomes its own repeated idList element. The getter hands out this same list
    // instance, so changes made through it alter what gets marshalled.
    @XmlElement(name = "idList", namespace = "")
    private List<Integer> idList;

    public int getPaymentTypeId() {
        return this.paymentTypeId;
    }

    public void setPaymentTypeId(int value) {
        this.paymentTypeId = value;
    }

    public List<Integer> getIdList() {
        return this.idList;
    }

    public void setIdList(List<Integer> list) {
        this.idList = list;
    }

}
