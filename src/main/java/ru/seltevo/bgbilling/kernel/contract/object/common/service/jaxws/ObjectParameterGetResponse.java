/*
 * Maps the objectParameterGetResponse element to a single EntityAttr result, carried as an
 * unqualified return child.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

@XmlRootElement( name = "objectParameterGetResponse" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectParameterGetResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
public class ObjectParameterGetResponse
{
	/**
	 * The field is named _return because return is a Java keyword, and the XML name comes from the
	 * annotation. A null value omits the element.
	 */
	@XmlElement( name = "return" , namespace = "" )
    private EntityAttr _return;

    public EntityAttr getReturn()
    {
        return this._return;
    }

    public void setReturn(EntityAttr _return)
    {
        this._return = _return;
    }

}
