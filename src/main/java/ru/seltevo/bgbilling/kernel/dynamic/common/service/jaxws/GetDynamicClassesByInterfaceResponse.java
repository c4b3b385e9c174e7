/*
 * JAXB wrapper for the getDynamicClassesByInterface response, holding the matching DynamicClass
 * list inside the getDynamicClassesByInterfaceResponse root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;

@XmlRootElement(name="getDynamicClassesByInterfaceResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="getDynamicClassesByInterfaceResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class GetDynamicClassesByInterfaceResponse
{
	/**
	 * Each DynamicClass is written as its own return element with no enclosing wrapper element, so
	 * an empty or null list yields none. The underscore only avoids the Java keyword.
	 */
	@XmlElement(name="return", namespace="", nillable=false)
	private List<DynamicClass> _return;

	public List<DynamicClass> getReturn()
	{
		return _return;
	}

	public void setReturn( List<DynamicClass> _return )
	{
		this._return = _return;
	}
}
