/*
 * Carries the list of TariffPlan beans from a plan listing, each written as an unqualified return
 * element under a tariffPlanListResponse root in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffPlanListResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffPlanListResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffPlanListResponse {

    /**
     * The list is not created here, so it may be null; the getter hands out the stored list
     * itself, not a copy.
     */
    @XmlElement(name="return", namespace="")
    private List<ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan> _return;

	public List<ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan> getReturn() {
        return this._return;
    }
    
	public void setReturn(List<ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan> _return) {
        this._return = _return;
    }

}
