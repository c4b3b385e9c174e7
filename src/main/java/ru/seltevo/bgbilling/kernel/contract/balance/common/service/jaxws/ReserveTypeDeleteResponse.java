/*
 * Binds the reserveTypeDeleteResponse element, whose single unqualified return child holds one
 * int.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

//Элемент reserveTypeDeleteResponse
@XmlRootElement(name = "reserveTypeDeleteResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reserveTypeDeleteResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ReserveTypeDeleteResponse {

    /**
     * The underscore sidesteps the keyword return while the XML name stays return. The int is
     * always marshalled and defaults to 0 when absent on read.
     */
    @XmlElement(name = "return", namespace = "")
    private int _return;

    /**
     * 
     * @return
     *     returns int
     */
    public int getReturn() {
        return this._return;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link int }
     *     
     */
    public void setReturn(int value) {
        this._return = value;
    }

}
