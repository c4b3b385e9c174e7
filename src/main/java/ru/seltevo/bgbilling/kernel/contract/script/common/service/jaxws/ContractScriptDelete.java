/*
 * Request body of contractScriptDelete, carrying the id of the script to remove.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "contractScriptDelete", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "contractScriptDelete", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
public class ContractScriptDelete {
    @XmlElement( name = "arg0", namespace = "" )
    private int scriptId;

    public int getArg0() {
        return this.scriptId;
    }

    public void setArg0(int scriptId) {
        this.scriptId = scriptId;
    }
}
