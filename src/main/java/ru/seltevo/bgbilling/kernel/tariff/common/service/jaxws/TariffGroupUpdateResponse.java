/*
 * Holds the integer result of a tariff group update as an unqualified return element under a
 * tariffGroupUpdateResponse root.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffGroupUpdateResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffGroupUpdateResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffGroupUpdateResponse {

    /**
     * As a primitive int this cannot be null: a message without a return element leaves it at 0,
     * which cannot be told apart from an explicit 0.
     */
    @XmlElement(name="return", namespace="")
    private int _return;

	public int getReturn() {
        return this._return;
    }
    
	public void setReturn(int _return) {
        this._return = _return;
    }

}
