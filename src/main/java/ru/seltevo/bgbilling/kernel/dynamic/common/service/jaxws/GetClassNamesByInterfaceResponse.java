/*
 * JAXB wrapper for the getClassNamesByInterface response, holding the list of class names inside
 * the getClassNamesByInterfaceResponse root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name="getClassNamesByInterfaceResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="getClassNamesByInterfaceResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class GetClassNamesByInterfaceResponse
{
	/**
	 * Under FIELD access a List is written as one return element per name with no enclosing
	 * wrapper element, so an empty or null list produces no return elements.
	 */
	@XmlElement(name="return", namespace="", nillable=false)
	private List<String> _return;

	public List<String> getReturn()
	{
		return _return;
	}

	public void setReturn( List<String> _return )
	{
		this._return = _return;
	}
}
