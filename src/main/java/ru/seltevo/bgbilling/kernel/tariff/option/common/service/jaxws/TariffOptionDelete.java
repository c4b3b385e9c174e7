/*
 * Binds tariffOptionDelete, whose only content is an unqualified id child that JAXB maps straight
 * onto the int field through field access.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "tariffOptionDelete",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionDelete",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class TariffOptionDelete {

    /**
     * This is a primitive int, so a document without an id element unmarshals with id 0, which
     * cannot be told apart from an explicit 0.
     */
    @XmlElement(
            name = "id",
            namespace = ""
    )
    private int id;

    public TariffOptionDelete() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
