/*
 * Binds tariffOptionUpdate, which carries a whole TariffOption as an unqualified tariffOption
 * child. JAXB maps that child onto the field directly, and the bean itself does no checking of its
 * content.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;

@XmlRootElement(
        name = "tariffOptionUpdate",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionUpdate",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class TariffOptionUpdate {

    /**
     * Null when the tariffOption element is missing. The setter stores the given object reference
     * without copying it.
     */
    @XmlElement(
            name = "tariffOption",
            namespace = ""
    )
    private TariffOption tariffOption;

    public TariffOptionUpdate() {
    }

    public TariffOption getTariffOption() {
        return this.tariffOption;
    }

    public void setTariffOption(TariffOption tariffOption) {
        this.tariffOption = tariffOption;
    }
}
