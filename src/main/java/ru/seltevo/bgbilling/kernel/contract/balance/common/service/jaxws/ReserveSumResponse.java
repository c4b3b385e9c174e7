/*
 * Binds the reserveSumResponse element, whose single unqualified child named return holds one
 * BigDecimal.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

//Элемент reserveSumResponse
@XmlRootElement(name = "reserveSumResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reserveSumResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class ReserveSumResponse {

    /**
     * BigDecimal keeps the decimal digits exactly as written in the XML, with no binary rounding.
     * The field is null until set, and a null value drops the return element.
     */
    @XmlElement(name = "return", namespace = "")
    private BigDecimal _return;

    /**
     * 
     * @return
     *     returns BigDecimal
     */
    public BigDecimal getReturn() {
        return this._return;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setReturn(BigDecimal value) {
        this._return = value;
    }

}
