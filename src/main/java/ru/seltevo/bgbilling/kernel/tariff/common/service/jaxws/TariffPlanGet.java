/*
 * Binds the request to fetch one tariff plan, keyed by an int sent as the unqualified id child of
 * a tariffPlanGet root.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffPlanGet", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffPlanGet", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffPlanGet {

    /**
     * A missing id element leaves this at the int default of 0, not null.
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
