/*
 * Binds tariffOptionListResponse to a list of TariffOption values. JAXB writes one unqualified
 * return element per entry and, through field access, rebuilds the list from those elements when
 * reading.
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
        name = "tariffOptionListResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionListResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class TariffOptionListResponse {

    /**
     * Stays null if the document has no return elements, so readers can get null as well as an
     * empty list.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private List<TariffOption> _return;

    public TariffOptionListResponse() {
    }

    public List<TariffOption> getReturn() {
        return this._return;
    }

    public void setReturn(List<TariffOption> _return) {
        this._return = _return;
    }
}
