/*
 * Response body of contractScriptList, carrying the contract's scripts as a list.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;

/**
 * The root element is in the service namespace.
 */
@XmlRootElement( name = "contractScriptListResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "contractScriptListResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
public class ContractScriptListResponse {
    /**
     * Each script becomes one unqualified return element, in list order. With no scripts there are
     * no elements, and the unmarshalled field can then be null rather than an empty list.
     */
    @XmlElement( name = "return", namespace = "" )
    private List<ContractScript> result;

    public List<ContractScript> getReturn() {
        return this.result;
    }

    public void setReturn(List<ContractScript> result) {
        this.result = result;
    }
}
