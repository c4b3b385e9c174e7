/*
 * A request wrapper with the same four fields and element order as the clear request; only the
 * root element and the type name differ. JAXB reads and writes the private fields directly, since
 * access is by field.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Request wrapper for objectParameterHistoryList.
 */
@XmlRootElement( name = "objectParameterHistoryList", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectParameterHistoryList", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "objectId", "parameterId", "parameterType" } )
public class ObjectParameterHistoryList
{
    // The elements carry the empty namespace, so contractId and the other fields appear
    // unqualified inside the qualified root.
    @XmlElement( name = "contractId", namespace = "" )
    private int contractId;

    @XmlElement( name = "objectId", namespace = "" )
    private int objectId;

    @XmlElement( name = "parameterId", namespace = "" )
    private int parameterId;

    @XmlElement( name = "parameterType", namespace = "" )
    private int parameterType;
}
