/*
 * Request body of contractScriptGet, carrying the id of the script to fetch.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The root element is in the service namespace, with its child left unqualified.
 */
@XmlRootElement( name = "contractScriptGet", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "contractScriptGet", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
public class ContractScriptGet {
    /**
     * Element arg0 mirrors the unannotated scriptId parameter of the interface method; an absent
     * element unmarshals as 0.
     */
    @XmlElement( name = "arg0", namespace = "" )
    private int scriptId;

    public int getArg0() {
        return this.scriptId;
    }

    public void setArg0(int scriptId) {
        this.scriptId = scriptId;
    }
}
