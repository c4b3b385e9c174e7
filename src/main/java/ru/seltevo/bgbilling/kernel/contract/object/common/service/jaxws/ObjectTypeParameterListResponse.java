/*
 * Maps the objectTypeParameterListResponse element to a list of ObjectTypeParameter results. Each
 * item becomes its own return child, written in list order.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectTypeParameter;

@XmlRootElement( name = "objectTypeParameterListResponse" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectTypeParameterListResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
public class ObjectTypeParameterListResponse
{
	/**
	 * The name _return is used because return is a Java keyword, and the annotation supplies the
	 * XML name. A null list and an empty list both write no return elements, so the two look
	 * identical on the wire.
	 */
	@XmlElement( name = "return" , namespace = "" )
    private List<ObjectTypeParameter> _return;

    public List<ObjectTypeParameter> getReturn()
    {
        return this._return;
    }

    public void setReturn(List<ObjectTypeParameter> _return)
    {
        this._return = _return;
    }

}
