/*
 * Binds tariffOptionGet, which carries one unqualified id child that JAXB maps directly onto the
 * field.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "tariffOptionGet",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionGet",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class TariffOptionGet {

    /**
     * This is a primitive int, so a missing id element yields 0. The empty namespace means the
     * child is matched without the service namespace.
     */
    @XmlElement(
            name = "id",
            namespace = ""
    )
    private int id;

    public TariffOptionGet() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
