/*
 * Maps the objectParameterDateUpdateResponse element with an empty class. It has no fields, so it
 * marshals to an element without children and only its presence in a reply carries meaning.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "objectParameterDateUpdateResponse" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectParameterDateUpdateResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
public class ObjectParameterDateUpdateResponse
{
}
