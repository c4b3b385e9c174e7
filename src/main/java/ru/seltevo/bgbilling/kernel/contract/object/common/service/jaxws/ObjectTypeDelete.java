/*
 * Maps the objectTypeDelete element to one int, typeId, written as an unqualified child. With a
 * single field, no propOrder is needed to fix the element order.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "objectTypeDelete" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectTypeDelete", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
public class ObjectTypeDelete
{
	/**
	 * JAXB sets this field directly, and an absent typeId element leaves 0, the int default.
	 */
	@XmlElement( name = "typeId" , namespace = "" )
    private int typeId;

    public int getTypeId()
    {
        return this.typeId;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

}
