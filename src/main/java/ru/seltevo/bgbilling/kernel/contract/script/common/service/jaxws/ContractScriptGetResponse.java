/*
 * Response body of contractScriptGet, wrapping the single ContractScript returned.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;

/**
 * The root element is in the service namespace.
 */
@XmlRootElement( name = "contractScriptGetResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "contractScriptGetResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
public class ContractScriptGetResponse {
    /**
     * Sent as an unqualified return element. A null result simply omits the element, so a client
     * then sees null.
     */
    @XmlElement( name = "return", namespace = "" )
    private ContractScript result;

    public ContractScript getReturn() {
        return this.result;
    }

    public void setReturn(ContractScript result) {
        this.result = result;
    }
}
