/*
 * Response body of getScriptLogList, carrying the page of log entries and the Page value written
 * back into the caller's holder.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScriptLog;
import ru.seltevo.common.model.Page;

/**
 * propOrder puts return before pageHolder, so the log entries precede the page element in the
 * reply.
 */
@XmlRootElement( name = "getScriptLogListResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "getScriptLogListResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "result", "pageHolder" } )
public class GetScriptLogListResponse {
    @XmlElement( name = "return", namespace = "" )
    private List<ContractScriptLog> result;
    // On the client side, this value replaces the content of the Holder<Page> passed to
    // getScriptLogList, which is how the caller sees the Page after the call.
    @XmlElement( name = "pageHolder", namespace = "" )
    private Page pageHolder;

    public List<ContractScriptLog> getReturn() {
        return this.result;
    }

    public void setReturn(List<ContractScriptLog> result) {
        this.result = result;
    }

    public Page getPageHolder() {
        return this.pageHolder;
    }

    public void setPageHolder(Page pageHolder) {
        this.pageHolder = pageHolder;
    }
}
