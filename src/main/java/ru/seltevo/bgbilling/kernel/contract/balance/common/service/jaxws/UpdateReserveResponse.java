/*
 * JAXB response wrapper for updateReserve, carrying a single integer result under an
 * updateReserveResponse root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateReserveResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateReserveResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateReserveResponse {

    /**
     * As a primitive, the result unmarshals as 0 when the return element is absent, so an empty
     * response reads the same as a returned zero.
     */
    @XmlElement(name = "return", namespace = "")
    private int _return;

    public int getReturn() {
        return _return;
    }

    public void setReturn(int _return) {
        this._return = _return;
    }
}
