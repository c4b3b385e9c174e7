/*
 * JAXB request element that carries a contract id, a year and a month, in that order, as children
 * of a namespaced contractBalanceGet root. The binding reads and writes the private fields
 * directly, so the class needs no getters or setters.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Request wrapper for contractBalanceGet.
 */
@XmlRootElement( name = "contractBalanceGet", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "contractBalanceGet", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "year", "month" } )
public class ContractBalanceGet
{
    // The empty namespace makes each of the three children unqualified, so they are written
    // without the root's namespace.
    @XmlElement( name = "contractId", namespace = "" )
    private int contractId;

    @XmlElement( name = "year", namespace = "" )
    private int year;

    @XmlElement( name = "month", namespace = "" )
    private int month;
}
