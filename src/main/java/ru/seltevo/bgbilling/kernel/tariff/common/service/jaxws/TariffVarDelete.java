/*
 * Binds the request to delete a tariff variable, which names it by the int sent as the unqualified
 * tariffVarId child of a tariffVarDelete root in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffVarDelete", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffVarDelete", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffVarDelete {

    /**
     * Primitive, so an absent tariffVarId element leaves this at 0 rather than null.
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
