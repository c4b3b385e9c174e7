/*
 * Request body of contractScriptList, carrying the contract whose scripts are listed.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "contractScriptList", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "contractScriptList", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
public class ContractScriptList {
    @XmlElement( name = "arg0", namespace = "" )
    private int contractId;

    public int getArg0() {
        return this.contractId;
    }

    public void setArg0(int contractId) {
        this.contractId = contractId;
    }
}
