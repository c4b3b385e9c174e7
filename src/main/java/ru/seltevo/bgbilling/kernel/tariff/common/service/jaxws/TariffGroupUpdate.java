/*
 * Binds the request to update a tariff group. The TariffGroup bean to store rides as an
 * unqualified tariffGroup child of a tariffGroupUpdate root in the service namespace, bound
 * through the field rather than the accessors.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffGroupUpdate", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffGroupUpdate", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffGroupUpdate {

    /**
     * No default is given here, so this stays null when an incoming message lacks the element.
     */
    @XmlElement(name="tariffGroup", namespace="")
    private ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup tariffGroup;

	public ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup getTariffGroup() {
        return this.tariffGroup;
    }
    
	public void setTariffGroup(ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup tariffGroup) {
        this.tariffGroup = tariffGroup;
    }

}
