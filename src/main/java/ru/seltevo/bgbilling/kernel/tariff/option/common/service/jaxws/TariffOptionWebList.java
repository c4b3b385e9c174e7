/*
 * Binds tariffOptionWebList, which carries a contract id, a date and a full list of TariffOption
 * values as unqualified children in the propOrder sequence. JAXB reads and writes the fields
 * directly, so the getters and setters matter only to Java callers.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;

/**
 * Renaming or adding a field means updating propOrder too, because JAXB fails to build its context
 * when the order list and the mapped fields disagree.
 */
@XmlRootElement(
        name = "tariffOptionWebList",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionWebList",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/",
        propOrder = {"contractId", "date", "fullOptionList"}
)
public class TariffOptionWebList {

    @XmlElement(
            name = "contractId",
            namespace = ""
    )
    private int contractId;

    @XmlElement(
            name = "date",
            namespace = ""
    )
    private Date date;

    // Each list entry is written as a separate fullOptionList element with no wrapper. The list
    // stays null when no such elements arrive.
    @XmlElement(
            name = "fullOptionList",
            namespace = ""
    )
    private List<TariffOption> fullOptionList;

    public TariffOptionWebList() {
    }

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<TariffOption> getFullOptionList() {
        return this.fullOptionList;
    }

    public void setFullOptionList(List<TariffOption> fullOptionList) {
        this.fullOptionList = fullOptionList;
    }
}
