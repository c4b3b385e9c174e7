/*
 * Maps the objectParameterListUpdateResponse element with an empty class. It has no fields, so it
 * marshals to an element with no content, and only its presence in a reply counts.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "objectParameterListUpdateResponse" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectParameterListUpdateResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
public class ObjectParameterListUpdateResponse
{
}
