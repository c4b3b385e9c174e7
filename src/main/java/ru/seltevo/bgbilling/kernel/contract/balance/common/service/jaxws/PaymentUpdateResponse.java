/*
 * Binds the paymentUpdateResponse element, whose content is a list of integers written as repeated
 * unqualified return children.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

//Элемент paymentUpdateResponse
@XmlRootElement(name = "paymentUpdateResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentUpdateResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class PaymentUpdateResponse {

    /**
     * Each Integer yields one return element, in list order. The field stays null until set, and
     * the getter returns this same list, so changes to it reach the XML.
     */
    @XmlElement(name = "return", namespace = "")
    private List<Integer> _return;

    /**
     * 
     * @return
     *     returns List<Integer>
     */
    public List<Integer> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link List<Integer> }
     *     
     */
    public void setReturn(List<Integer> value) {
        this._return = value;
    }

}
