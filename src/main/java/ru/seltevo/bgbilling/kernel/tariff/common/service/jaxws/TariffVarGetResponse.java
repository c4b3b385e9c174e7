/*
 * Wraps the single TariffVar bean returned by a variable fetch. JAXB binds the field directly and
 * writes it as an unqualified return element inside a tariffVarGetResponse root in the service
 * namespace.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffVarGetResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffVarGetResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffVarGetResponse {

    /**
     * Null until set or unmarshalled; a null value is left out of the written XML.
     */
    @XmlElement(name="return", namespace="")
    private ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar _return;

	public ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar getReturn() {
        return this._return;
    }
    
	public void setReturn(ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar _return) {
        this._return = _return;
    }

}
