/*
 * Wraps the single result of a tariff group fetch for XML binding. JAXB reads and writes the
 * private field directly, under a tariffGroupGetResponse root in the service namespace, and the
 * TariffGroup bean travels as an unqualified child element named return.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffGroupGetResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffGroupGetResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffGroupGetResponse {

    /**
     * The empty namespace keeps this child unqualified even though its parent is namespaced; the
     * leading underscore only sidesteps the Java keyword.
     */
    @XmlElement(name="return", namespace="")
    private ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup _return;

	public ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup getReturn() {
        return this._return;
    }
    
	public void setReturn(ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup _return) {
        this._return = _return;
    }

}
