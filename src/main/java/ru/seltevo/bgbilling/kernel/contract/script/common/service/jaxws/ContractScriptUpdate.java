/*
 * Request body of contractScriptUpdate, carrying the whole ContractScript to be saved.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;

@XmlRootElement( name = "contractScriptUpdate", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "contractScriptUpdate", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
public class ContractScriptUpdate {
    /**
     * The script is sent as arg0 because the interface parameter is unannotated. Its content is
     * bound by the ContractScript class, and a missing element leaves the field null.
     */
    @XmlElement( name = "arg0", namespace = "" )
    private ContractScript script;

    public ContractScript getArg0() {
        return this.script;
    }

    public void setArg0(ContractScript script) {
        this.script = script;
    }
}
