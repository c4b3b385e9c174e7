/*
 * Binds tariffOptionActivateModeList, which carries an option id and a date as unqualified
 * children written in the order fixed by propOrder. JAXB first builds the instance with the public
 * no-argument constructor, then fills the fields directly through field access.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(
        name = "tariffOptionActivateModeList",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionActivateModeList",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/",
        propOrder = {"optionId", "date"}
)
public class TariffOptionActivateModeList {

    // This is a primitive int, so an absent optionId element leaves it at 0 rather than null.
    @XmlElement(
            name = "optionId",
            namespace = ""
    )
    private int optionId;

    // Stays null when the date element is missing from the document.
    @XmlElement(
            name = "date",
            namespace = ""
    )
    private Date date;

    public TariffOptionActivateModeList() {
    }

    public int getOptionId() {
        return this.optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
