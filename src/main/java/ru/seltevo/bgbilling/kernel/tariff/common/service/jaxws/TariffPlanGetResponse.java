/*
 * Wraps the single TariffPlan bean returned by a plan fetch. JAXB binds the field directly and
 * writes it as an unqualified return element inside a tariffPlanGetResponse root in the service
 * namespace.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffPlanGetResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffPlanGetResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffPlanGetResponse {

    /**
     * Stays null until set or unmarshalled; when null, JAXB omits the return element when writing.
     */
    @XmlElement(name="return", namespace="")
    private ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan _return;

	public ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan getReturn() {
        return this._return;
    }
    
	public void setReturn(ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan _return) {
        this._return = _return;
    }

}
