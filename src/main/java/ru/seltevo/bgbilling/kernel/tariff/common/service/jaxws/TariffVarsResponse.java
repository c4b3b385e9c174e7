/*
 * Carries the list of TariffVar beans that answers a tariffVars request, bound with field access
 * as the tariffVarsResponse root element.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "tariffVarsResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffVarsResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffVarsResponse {

    /**
     * Repeated return elements, one per bean, unmarshal into this list. With no such element the
     * list can stay null rather than empty, so callers of getReturn need a null check before
     * iterating.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar> _return;

    public List<ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar> getReturn() {
        return this._return;
    }

    public void setReturn(List<ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar> _return) {
        this._return = _return;
    }

}
