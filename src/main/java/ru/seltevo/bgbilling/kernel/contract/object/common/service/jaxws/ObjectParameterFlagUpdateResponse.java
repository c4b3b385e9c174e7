/*
 * Maps the objectParameterFlagUpdateResponse element with an empty class. Having no fields, it
 * marshals to a childless element, so only its presence in a reply matters.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "objectParameterFlagUpdateResponse" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectParameterFlagUpdateResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
public class ObjectParameterFlagUpdateResponse
{
}
