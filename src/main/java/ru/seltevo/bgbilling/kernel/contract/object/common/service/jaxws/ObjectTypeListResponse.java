/*
 * Maps the objectTypeListResponse element to a list of ObjectType results. Each item is written as
 * a separate return child, in the order the list holds them.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;

@XmlRootElement( name = "objectTypeListResponse" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectTypeListResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
public class ObjectTypeListResponse
{
	/**
	 * The name _return sidesteps the return keyword. A null list and an empty list both produce no
	 * return elements, so a reader sees the same XML for either.
	 */
	@XmlElement( name = "return" , namespace = "" )
    private List<ObjectType> _return;

    public List<ObjectType> getReturn()
    {
        return this._return;
    }

    public void setReturn(List<ObjectType> _return)
    {
        this._return = _return;
    }

}
