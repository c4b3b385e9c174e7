/*
 * Binds the request to delete a tariff plan, which names the plan only by the int id sent as an
 * unqualified id element under tariffPlanDelete.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffPlanDelete", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffPlanDelete", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffPlanDelete {

    /**
     * Primitive, so an absent id element unmarshals as 0, the same as a sent 0.
     */
    @XmlElement(name="id", namespace="")
    private int id;

	public int getId() {
        return this.id;
    }
    
	public void setId(int id) {
        this.id = id;
    }

}
