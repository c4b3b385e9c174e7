/*
 * Maps the objectTypeGetResponse element to a single ObjectType result, carried as an unqualified
 * return child.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;

@XmlRootElement( name = "objectTypeGetResponse" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectTypeGetResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
public class ObjectTypeGetResponse
{
	/**
	 * The name _return avoids the Java keyword, and the XML name comes from the annotation. A null
	 * ObjectType leaves the return element out entirely.
	 */
	@XmlElement( name = "return" , namespace = "" )
    private ObjectType _return;

    public ObjectType getReturn()
    {
        return this._return;
    }

    public void setReturn(ObjectType _return)
    {
        this._return = _return;
    }

}
