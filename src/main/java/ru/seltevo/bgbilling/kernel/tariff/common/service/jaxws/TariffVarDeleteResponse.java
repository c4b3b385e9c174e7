/*
 * Holds the integer result of a tariff variable delete as an unqualified return element under a
 * tariffVarDeleteResponse root.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffVarDeleteResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffVarDeleteResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffVarDeleteResponse {

    /**
     * Cannot be null: a reply missing the return element yields 0, which cannot be told apart from
     * an explicit 0.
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
