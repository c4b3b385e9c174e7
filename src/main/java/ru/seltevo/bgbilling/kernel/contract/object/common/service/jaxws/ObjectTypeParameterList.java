/*
 * Maps the objectTypeParameterList element to one int, objectTypeId, written as an unqualified
 * child. The single field needs no propOrder.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "objectTypeParameterList" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectTypeParameterList", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
public class ObjectTypeParameterList
{
	/**
	 * JAXB sets this field directly. An absent element leaves 0, the int default, so a 0 sent on
	 * purpose cannot be told apart from a missing value.
	 */
	@XmlElement( name = "objectTypeId" , namespace = "" )
    private int objectTypeId;

    public int getObjectTypeId()
    {
        return this.objectTypeId;
    }

    public void setObjectTypeId(int objectTypeId)
    {
        this.objectTypeId = objectTypeId;
    }

}
