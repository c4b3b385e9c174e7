/*
 * Response body of additionalContractActionList, carrying the list of actions available for the
 * contract.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractAction;

/**
 * The root element is in the service namespace; a single child needs no propOrder.
 */
@XmlRootElement( name = "additionalContractActionListResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "additionalContractActionListResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
public class AdditionalContractActionListResponse {
    /**
     * The list is bound to repeated unqualified return elements. An empty list and a null field
     * both produce no return element, so a client may get null rather than an empty list.
     */
    @XmlElement( name = "return", namespace = "" )
    private List<AdditionalContractAction> result;

    public List<AdditionalContractAction> getReturn() {
        return this.result;
    }

    public void setReturn(List<AdditionalContractAction> result) {
        this.result = result;
    }
}
