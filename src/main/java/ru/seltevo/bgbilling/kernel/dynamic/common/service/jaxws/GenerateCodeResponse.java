/*
 * JAXB wrapper for the generateCode response, holding the generated source text as a string in a
 * single return element under the generateCodeResponse root element.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name="generateCodeResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="generateCodeResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class GenerateCodeResponse
{
	/**
	 * The underscore avoids the Java keyword while the element is still named "return"; a null
	 * string is omitted rather than written as nil because nillable=false.
	 */
	@XmlElement(name="return", namespace="", nillable=false)
	private String _return;

	public String getReturn()
	{
		return _return;
	}

	public void setReturn( String _return )
	{
		this._return = _return;
	}
}
