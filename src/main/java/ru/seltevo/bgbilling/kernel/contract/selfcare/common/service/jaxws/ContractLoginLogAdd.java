/*
 * JAXB maps the contractLoginLogAdd request element to these seven fields directly, because the
 * access type is FIELD. propOrder fixes the order of the child elements. Namespace "" puts every
 * child in no namespace, while the root element sits in the service namespace. contractId and
 * success are primitives, so an absent element leaves 0 or false.
 */
package ru.seltevo.bgbilling.kernel.contract.selfcare.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Request wrapper for contractLoginLogAdd.
 */
@XmlRootElement( name = "contractLoginLogAdd", namespace = "http://service.common.selfcare.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "contractLoginLogAdd", namespace = "http://service.common.selfcare.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "success", "remoteAddress", "sessionId", "username", "type", "data" } )
public class ContractLoginLogAdd
{
    @XmlElement( name = "contractId", namespace = "" )
    private int contractId;

    @XmlElement( name = "success", namespace = "" )
    private boolean success;

    @XmlElement( name = "remoteAddress", namespace = "" )
    private String remoteAddress;

    @XmlElement( name = "sessionId", namespace = "" )
    private String sessionId;

    @XmlElement( name = "username", namespace = "" )
    private String username;

    @XmlElement( name = "type", namespace = "" )
    private String type;

    @XmlElement( name = "data", namespace = "" )
    private String data;
}
