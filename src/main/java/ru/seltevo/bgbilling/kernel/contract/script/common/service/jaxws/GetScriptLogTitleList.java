/*
 * Request body of getScriptLogTitleList, carrying the contract and the period whose script log
 * titles are requested.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

/**
 * The root element is in the service namespace, with unqualified children ordered contractId then
 * period.
 */
@XmlRootElement( name = "getScriptLogTitleList", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "getScriptLogTitleList", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "period" } )
public class GetScriptLogTitleList {
    @XmlElement( name = "contractId", namespace = "" )
    private int contractId;
    // Period is bound by its own class. A missing element leaves null here, while a missing
    // contractId leaves 0.
    @XmlElement( name = "period", namespace = "" )
    private Period period;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public Period getPeriod() {
        return this.period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }
}
