/*
 * JAXB request wrapper for the searchContractLimitAvtoList operation. FIELD access makes JAXB read
 * the private fields directly, so no accessors are needed. The fields are written in propOrder as
 * unqualified child elements of a root in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

/**
 * Request wrapper for searchContractLimitAvtoList.
 */
@XmlRootElement( name = "searchContractLimitAvtoList", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "searchContractLimitAvtoList", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "status", "sort", "page" } )
public class SearchContractLimitAvtoList
{
    // A primitive, so it is always written, as 0 when it is unset.
    @XmlElement( name = "contractId", namespace = "" )
    private int contractId;

    @XmlElement( name = "status", namespace = "" )
    private String status;

    // Each array entry becomes its own sort element, and a null array writes none.
    @XmlElement( name = "sort", namespace = "" )
    private String[] sort;

    @XmlElement( name = "page", namespace = "" )
    private Page page;
}
