/*
 * Holds the integer result of a tariff plan update as an unqualified return element under a
 * tariffPlanUpdateResponse root.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffPlanUpdateResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffPlanUpdateResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffPlanUpdateResponse {

    /**
     * Primitive int, so a reply without a return element unmarshals as 0, the same as an explicit
     * 0.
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
