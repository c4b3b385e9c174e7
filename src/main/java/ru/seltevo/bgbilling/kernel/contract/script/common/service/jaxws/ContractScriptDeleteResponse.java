/*
 * Empty response body of contractScriptDelete, whose method returns nothing.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Marshals to an empty contractScriptDeleteResponse element in the service namespace; a failure
 * arrives as a SOAP fault instead.
 */
@XmlRootElement( name = "contractScriptDeleteResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "contractScriptDeleteResponse", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
public class ContractScriptDeleteResponse {
}
