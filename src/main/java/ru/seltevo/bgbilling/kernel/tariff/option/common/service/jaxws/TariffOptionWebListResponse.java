/*
 * Binds tariffOptionWebListResponse to a list of TariffOption values, written as repeated
 * unqualified return elements directly under the namespaced root.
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
        name = "tariffOptionWebListResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionWebListResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class TariffOptionWebListResponse {

    /**
     * Null when no return element is present. The getter returns the stored list itself, so
     * changes made through it are visible to anyone else who holds it.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private List<TariffOption> _return;

    public TariffOptionWebListResponse() {
    }

    public List<TariffOption> getReturn() {
        return this._return;
    }

    public void setReturn(List<TariffOption> _return) {
        this._return = _return;
    }
}
