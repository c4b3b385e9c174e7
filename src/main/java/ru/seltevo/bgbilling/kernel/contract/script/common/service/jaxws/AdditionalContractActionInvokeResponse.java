/*
 * Response body of additionalContractActionInvoke, wrapping the single
 * AdditionalContractActionResult that the invoke method returns.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractActionResult;

@XmlRootElement( name = "additionalContractActionInvokeResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "additionalContractActionInvokeResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
public class AdditionalContractActionInvokeResponse {
    /**
     * The value travels in an unqualified element named return, as in the other non-empty
     * responses. Under field access, the field name result and the getReturn accessor do not
     * affect the XML.
     */
    @XmlElement( name = "return", namespace = "" )
    private AdditionalContractActionResult result;

    public AdditionalContractActionResult getReturn() {
        return this.result;
    }

    public void setReturn(AdditionalContractActionResult result) {
        this.result = result;
    }
}
