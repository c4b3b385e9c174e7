/*
 * Binds tariffOptionListAvailable, whose five unqualified children are written in the fixed
 * propOrder sequence: a contract id, a date, a list of ContractTariffOption entries and two flags.
 * JAXB builds the bean with the no-argument constructor and then fills each field directly through
 * field access, so the accessors serve only Java code. Primitive fields fall back to 0 or false
 * when their element is absent, while the date and the list stay null.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;

/**
 * Every annotated field must appear exactly once in the propOrder below, or JAXB rejects the class
 * when it builds its context. Adding a field therefore means adding its name there as well.
 */
@XmlRootElement(
        name = "tariffOptionListAvailable",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionListAvailable",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/",
        propOrder = {"contractId", "date", "currentContractOptionList", "onlyAvailable", "web"}
)
public class TariffOptionListAvailable {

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

    // Each entry becomes a separate currentContractOptionList element with no wrapper. The setter
    // stores the caller's list as it is, without copying.
    @XmlElement(
            name = "currentContractOptionList",
            namespace = ""
    )
    private List<ContractTariffOption> currentContractOptionList;

    @XmlElement(
            name = "onlyAvailable",
            namespace = ""
    )
    private boolean onlyAvailable;

    @XmlElement(
            name = "web",
            namespace = ""
    )
    private boolean web;

    public TariffOptionListAvailable() {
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

    public List<ContractTariffOption> getCurrentContractOptionList() {
        return this.currentContractOptionList;
    }

    public void setCurrentContractOptionList(List<ContractTariffOption> currentContractOptionList) {
        this.currentContractOptionList = currentContractOptionList;
    }

    public boolean isOnlyAvailable() {
        return this.onlyAvailable;
    }

    public void setOnlyAvailable(boolean onlyAvailable) {
        this.onlyAvailable = onlyAvailable;
    }

    public boolean isWeb() {
        return this.web;
    }

    public void setWeb(boolean web) {
        this.web = web;
    }
}
