/*
 * Binds tariffOptionListAvailableResponse to a list of TariffOption values, each marshalled as its
 * own unqualified return element directly under the namespaced root.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;

@XmlRootElement(
        name = "tariffOptionListAvailableResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionListAvailableResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class TariffOptionListAvailableResponse {

    /**
     * Left null when no return element arrives. The getter returns this very list rather than a
     * copy, so callers share it with the bean.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private List<TariffOption> _return;

    public TariffOptionListAvailableResponse() {
    }

    public List<TariffOption> getReturn() {
        return this._return;
    }

    public void setReturn(List<TariffOption> _return) {
        this._return = _return;
    }
}
