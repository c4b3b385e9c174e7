/*
 * Request body of getScriptLogList, carrying the contract, period, title and incoming page of the
 * paged log query.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

/**
 * Children are unqualified and kept in parameter order, so pageHolder goes last, as the method's
 * last argument does.
 */
@XmlRootElement( name = "getScriptLogList", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "getScriptLogList", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "period", "title", "pageHolder" } )
public class GetScriptLogList {
    @XmlElement( name = "contractId", namespace = "" )
    private int contractId;
    @XmlElement( name = "period", namespace = "" )
    private Period period;
    // A missing title element leaves null here.
    @XmlElement( name = "title", namespace = "" )
    private String title;
    // For the INOUT holder parameter, the request carries only the Page value itself, named after
    // the parameter. The Page the service hands back returns in GetScriptLogListResponse under the
    // same element name.
    @XmlElement( name = "pageHolder", namespace = "" )
    private Page pageHolder;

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

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Page getPageHolder() {
        return this.pageHolder;
    }

    public void setPageHolder(Page page) {
        this.pageHolder = page;
    }
}
