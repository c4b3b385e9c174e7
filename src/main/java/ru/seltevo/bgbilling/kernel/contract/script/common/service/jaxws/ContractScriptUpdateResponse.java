/*
 * Empty response body of contractScriptUpdate, whose method returns nothing.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Marshals to an empty contractScriptUpdateResponse element in the service namespace; a failed
 * update arrives as a SOAP fault instead.
 */
@XmlRootElement( name = "contractScriptUpdateResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "contractScriptUpdateResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
public class ContractScriptUpdateResponse {
}
