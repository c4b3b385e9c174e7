/*
 * Binds tariffOptionGetResponse to a bean holding a single TariffOption under an unqualified
 * return element. JAXB sets _return through field access and leaves it null if no return child is
 * present.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;

@XmlRootElement(
        name = "tariffOptionGetResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionGetResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class TariffOptionGetResponse {

    /**
     * The field is named _return because return is reserved in Java, and the XML element name
     * restores the plain word.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private TariffOption _return;

    public TariffOptionGetResponse() {
    }

    public TariffOption getReturn() {
        return this._return;
    }

    public void setReturn(TariffOption _return) {
        this._return = _return;
    }
}
