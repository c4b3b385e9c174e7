/*
 * Binds the request to fetch one tariff variable, keyed by the int carried as the unqualified
 * tariffVarId child of a tariffVarGet root.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffVarGet", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffVarGet", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffVarGet {

    /**
     * A missing tariffVarId element leaves this at the int default of 0.
     */
    @XmlElement(name="tariffVarId", namespace="")
    private int tariffVarId;

	public int getTariffVarId() {
        return this.tariffVarId;
    }
    
	public void setTariffVarId(int tariffVarId) {
        this.tariffVarId = tariffVarId;
    }

}
