/*
 * Binds the request to update a tariff plan. The TariffPlan bean goes as an unqualified tariffPlan
 * child of a tariffPlanUpdate root in the service namespace, bound through the field rather than
 * the accessors.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffPlanUpdate", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffPlanUpdate", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffPlanUpdate {

    /**
     * Left null when an incoming message lacks the element, since no default is set here.
     */
    @XmlElement(name="tariffPlan", namespace="")
    private ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan tariffPlan;

	public ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan getTariffPlan() {
        return this.tariffPlan;
    }
    
	public void setTariffPlan(ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan tariffPlan) {
        this.tariffPlan = tariffPlan;
    }

}
