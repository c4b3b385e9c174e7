/*
 * Carries the result of a tariff group listing. JAXB binds the field directly and writes one
 * unqualified return element per TariffGroup in the list, inside a tariffGroupListResponse root in
 * the service namespace.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffGroupListResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffGroupListResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffGroupListResponse {

    /**
     * Nothing here initializes the list, so callers must allow for null; the getter returns the
     * stored list itself, so changing it changes this message.
     */
    @XmlElement(name="return", namespace="")
    private List<ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup> _return;

	public List<ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup> getReturn() {
        return this._return;
    }
    
	public void setReturn(List<ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup> _return) {
        this._return = _return;
    }

}
