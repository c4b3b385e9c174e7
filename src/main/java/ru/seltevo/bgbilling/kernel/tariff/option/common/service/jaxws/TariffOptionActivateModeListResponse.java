/*
 * Binds tariffOptionActivateModeListResponse to a list of TariffOptionActivateMode values. No
 * wrapper element is declared, so each list entry is written as its own return element directly
 * under the namespaced root.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;

@XmlRootElement(
        name = "tariffOptionActivateModeListResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionActivateModeListResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class TariffOptionActivateModeListResponse {

    /**
     * Stays null until it is set or until unmarshalling finds a return element. The getter hands
     * back this same list, so edits made through it change the bean.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private List<TariffOptionActivateMode> _return;

    public TariffOptionActivateModeListResponse() {
    }

    public List<TariffOptionActivateMode> getReturn() {
        return this._return;
    }

    public void setReturn(List<TariffOptionActivateMode> _return) {
        this._return = _return;
    }
}
