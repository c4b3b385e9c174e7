/*
 * Carries the single tariffVar argument of a tariffVarUpdate message as a JAXB root element in the
 * service namespace. Because access is by field, the marshaller reads and writes the field
 * directly, and the getter and setter serve only Java callers.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "tariffVarUpdate", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffVarUpdate", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffVarUpdate {

    /**
     * An empty namespace keeps this child element unqualified, unlike the namespaced root element
     * around it.
     */
    @XmlElement(name = "tariffVar", namespace = "")
    private ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar tariffVar;

    public ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar getTariffVar() {
        return this.tariffVar;
    }

    public void setTariffVar(ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar tariffVar) {
        this.tariffVar = tariffVar;
    }

}
